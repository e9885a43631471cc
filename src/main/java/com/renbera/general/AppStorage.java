/*
 * Keeps one process-wide AppStorage, created on the first getInstance call. It remembers a Context
 * and reads the inDev boolean resource into a static flag. Its private helpers turn API list
 * wrappers (URLs, call numbers, details) into matching json-package objects and serialize them
 * with Gson. Each helper returns null when its input or that input's item list is null or empty.
 */
package com.renbera.general;

import android.content.Context;

import com.renbera.general.api.CallNumber;
import com.renbera.general.api.Detail;
import com.renbera.general.api.ItemDetails;
import com.renbera.general.api.NumberList;
import com.renbera.general.api.Url;
import com.renbera.general.api.UrlList;
import com.renbera.json.ModuleDetail;
import com.renbera.json.ModuleDetailValues;
import com.renbera.json.ModuleDetails;
import com.renbera.json.ModuleNumber;
import com.renbera.json.ModuleNumbers;
import com.renbera.json.ModuleUrl;
import com.renbera.json.ModuleUrls;
import com.google.gson.GsonBuilder;

import java.util.List;

public class AppStorage {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile AppStorage instance;
	
	private Context applicationContext;
	/**
	 * Static, so every read sees the value set by the constructor of the single instance.
	 */
	private static boolean dev;

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
	
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static AppStorage getInstance(Context context) {
        if(instance == null) {
        	synchronized(AppStorage.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if(instance == null) {
                    instance = new AppStorage(context);
                }
        	}
        }
        return instance;
	}
	 
	private AppStorage(Context current) {
		dev = current.getResources().getBoolean(R.bool.inDev);
		setApplicationContext(current);
	}
	
	/**
	 * Copies each Url's title and link into a ModuleUrl in list order; for example, two input URLs
	 * give JSON holding two items.
	 */
	private String convertModuleUrlsToString(UrlList inputUrls) {
		if (inputUrls == null)
			return null;
		
		List<Url> inputList = inputUrls.getItem();
		if (inputList == null || inputList.size() == 0)
			return null;
		
		ModuleUrls outputUrls = new ModuleUrls();
		
		for (Url url : inputList) {
			ModuleUrl single = new ModuleUrl();
			single.setTitle(url.getUrlTitle());
			single.setUrl(url.getUrlLink());
			
			outputUrls.addItem(single);
		}
		
		return new GsonBuilder().create().toJson(outputUrls);
	}
	
	private String convertModuleNumbersToString(NumberList inputNumbers) {
		if (inputNumbers == null)
			return null;
		
		List<CallNumber> inputList = inputNumbers.getItem();
		if (inputList == null || inputList.size() == 0)
			return null;
		
		ModuleNumbers outputNumbers = new ModuleNumbers();
		
		for (CallNumber number : inputList) {
			ModuleNumber single = new ModuleNumber();
			single.setTitle(number.getNumberTitle());
			single.setType(number.getNumberType());
			single.setValue(number.getNumberValue());
			
			outputNumbers.addItem(single);
		}
		
		return new GsonBuilder().create().toJson(outputNumbers);
	}
	
	/**
	 * Unlike the other converters, entries whose value list is null or empty are dropped. If every
	 * entry is dropped, an empty ModuleDetails is still serialized, so the result is not null.
	 */
	private String convertModuleDetailsToString(ItemDetails inputDetails) {
		if (inputDetails == null)
			return null;
		
		List<Detail> inputList = inputDetails.getItem();
		if (inputList == null || inputList.size() == 0)
			return null;
		
		ModuleDetails outputDetails = new ModuleDetails();
		
		for (Detail detail : inputList) {
			ModuleDetail single = new ModuleDetail();
			single.setType(detail.getDetailType());
			
			List<String> moduleValues = detail.getDetailValues().getItem();
			if (moduleValues == null || moduleValues.size() == 0) {
				continue;
			}
			
			ModuleDetailValues values = new ModuleDetailValues();
			for (String value : moduleValues) {
				values.addItem(value);
			}
			
			single.setValues(values);
			outputDetails.addItem(single);
		}
		
		return new GsonBuilder().create().toJson(outputDetails);
	}
}
