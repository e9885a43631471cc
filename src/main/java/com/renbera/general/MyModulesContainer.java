/*
 * Holds a list of MyModule objects and stores the whole container in default shared preferences as
 * one Gson JSON string under the key MyModulesContainer. saveToPreferences serialises it and
 * writes it. storedMyModulesContainer reads it back; if nothing was saved, the empty default
 * string makes Gson return null, so callers must handle a null container.
 */
package com.renbera.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Container for holding modules built with type MyModule
 */
public class MyModulesContainer {

    private ArrayList<MyModule> modules;

    public void setModules(ArrayList<MyModule> modules){

        this.modules = modules;
    }

    public ArrayList<MyModule> getModules(){

        return modules;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveToPreferences(Context context){

        SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("MyModulesContainer", this.getJSONString());
        // commit writes synchronously, so the value is persisted by the time this method returns.
        editor.commit();
    }

    private String getJSONString(){

        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static MyModulesContainer storedMyModulesContainer(Context context){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String str = sharedPreferences.getString("MyModulesContainer", "");
        return gson.fromJson(str, MyModulesContainer.class);
    }
}
