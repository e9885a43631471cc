/*
 * Fetches one restaurant's dish list in the background through a SOAP call and parses the reply
 * into KLWDish objects. The client code comes from the bundle under
 * KLWRestaurantDetailsActivity.LOADER_CLIENTCODE_ARG. loadRestaurantDetails makes the call, and
 * loadInBackground takes the first property of the response as a JSON array string for Gson. A
 * missing response or unparsable JSON yields null, while a failing call is rethrown as a
 * RuntimeException.
 */
package com.renbera.modules.kidslivewell;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.renbera.modules.kidslivewell.model.KLWDish;
import com.renbera.modules.kidslivewell.soap.GetRestaurantDetails;
import com.renbera.modules.kidslivewell.soap.KLWRestaurantDetailsClientIDSoap;
import com.renbera.modules.kidslivewell.soap.SoapResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.List;

public class KLWDetailsLoader extends AsyncTaskLoader<List<KLWDish>> {
  public static final String WEBSERVICE_KLWRestaurantDetails_Address = "http://apicode.healthydiningfinder.com/webservices/KLWRestaurantDetailsClientId.asmx?WSDL";
  public static final String WEBSERVICE_TOKEN = "YOUR_WEBSERVICE_TOKEN";

  public static final String TAG = KLWDetailsLoader.class.getName();
  private Context context = null;
  private Bundle args = null;
  private boolean dataIsReady = false;

  public KLWDetailsLoader(Context context, Bundle bundle) {
    super(context);
    this.args = bundle;
  }

  /**
   * While dataIsReady is false, every start forces a fresh background load; otherwise null is
   * delivered without loading.
   */
  @Override
  public void onStartLoading() {
    if (dataIsReady) {
      deliverResult(null);
    } else {
      forceLoad();
    }
  }


  @Override
  public List<KLWDish> loadInBackground() throws RuntimeException {
    List<KLWDish> items = null;

    /*load restaurant details*/
    SoapResponse resp = loadRestaurantDetails();

    if (resp == null) {
      Log.e(TAG, "No participants found");
      items = null;
    } else {
      /*extract the response into JsonResults string*/
      String responseStr = resp.getProperty(0).toString();

      /*get the json results into a gson object*/
      Gson gson = getGson();

      if (resp != null) {
        try {
          // Gson returns null for empty input, which leaves items null. A malformed string is
          // caught below and also leaves items null.
          KLWDish[] dishes = gson.fromJson(responseStr, KLWDish[].class);

          if (dishes != null) {
            // Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add or
            // remove dishes.
            items = Arrays.asList(dishes);
          }
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
        } catch (JsonIOException e) {
          e.printStackTrace();
        }
      }
    }

    return items;
  }

  /**
   * Returns a Gson parser object to apply Json to KLWDish objects.
   *
   * @return Gson object
   */
  public Gson getGson() {
    return new Gson();
  }

  /*Performs a server call to get the dishes of the restaurant given by the client code*/
  public SoapResponse loadRestaurantDetails() {
    KLWRestaurantDetailsClientIDSoap soapRequest = new KLWRestaurantDetailsClientIDSoap();
    SoapResponse resp = null;

    try {
      // Precondition: args must be non-null and carry the client code, or this line throws and the
      // exception is rewrapped below.
      resp = soapRequest.GetRestaurantDetails(new GetRestaurantDetails(args.getString(KLWRestaurantDetailsActivity.LOADER_CLIENTCODE_ARG)));
    } catch (Exception e) {
      e.printStackTrace();
      // Wrapping the exception in a RuntimeException lets checked failures of the SOAP call
      // propagate out of loadInBackground.
      throw new RuntimeException(e);
    }
    return resp;
  }

}
