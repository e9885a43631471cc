package com.renbera.modules.kidslivewell;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.renbera.modules.kidslivewell.model.KLWParticipant;
import com.renbera.modules.kidslivewell.soap.GetAllHDFKlwClients;
import com.renbera.modules.kidslivewell.soap.GetLocationbyncs;
import com.renbera.modules.kidslivewell.soap.HDFKlwClientsSoap;
import com.renbera.modules.kidslivewell.soap.LocationNCSSoap;
import com.renbera.modules.kidslivewell.soap.SoapResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.List;

/**
 * Loads participants either near a location or as all clients. The request type is fixed at
 * construction.
 */
public class KLWParticipantsLoader extends AsyncTaskLoader<List<KLWParticipant>> {
  public static final String WEBSERVICE_KLWLocationNCSSoap_Address = "http://apicode.healthydiningfinder.com/webservices/KLWLocationncs.asmx";
  public static final String WEBSERVICE_KLWClients_Address = "http://apicode.healthydiningfinder.com/webservices/HDFKLWClientsWS.asmx?wsdl";

  public static final String WEBSERVICE_TOKEN = "YOUR_WEBSERVICE_TOKEN";
  public static final String TAG = KLWParticipantsLoader.class.getName();
  private Context context = null;
  private RequestType requestType = RequestType.CLIENTS;
  private Bundle args = null;
  private boolean dataIsReady = false;

  /**
   * CLIENTS ignores the bundle, so it may be null. LOCATION needs a bundle holding the location
   * and radius keys.
   */
  public KLWParticipantsLoader(Context context, RequestType requestType, Bundle bundle) {
    super(context);
    this.requestType = requestType;
    this.args = bundle;

  }

  @Override
  public void onStartLoading() {
    // While dataIsReady is false, every start runs a fresh server call.
    if (dataIsReady) {
      deliverResult(null);
    } else {
      forceLoad();
    }
  }

  @Override
  public List<KLWParticipant> loadInBackground() throws RuntimeException {
    /*do one of two possible queries depending upon the request type*/

    SoapResponse resp = null;
    List<KLWParticipant> items = null;

    /*make a call to the server according to the type of request*/
    switch (requestType) {
      case LOCATION:
        /*search by location*/
        String location = args.getString(KLWSearchActivity.LOADER_LOC_ARG);
        // A missing radius reads as 0.0, and a null bundle throws NullPointerException here.
        Double radius = args.getDouble(KLWSearchActivity.LOADER_RADIUS_ARG);
        resp = loadLocation(location, radius);

        break;
      case CLIENTS:
        resp = loadClients();
        break;
      // Any other type leaves resp null, so the result is null.
      default:
        break;
    }

    // The result is null when there is no response, the JSON is malformed or the JSON is null.
    // Exceptions from the server calls propagate as RuntimeException.
    if (resp == null) {
      items = null;
    } else {
      /*extract the response into JsonResults string*/
      String responseStr = resp.getProperty(0).toString();

      /*get the json results into a gson object*/
      Gson gson = getGson();

      if (resp != null) {
        try {
          // The first SOAP property holds the JSON array text of the participants.
          KLWParticipant[] participants = gson.fromJson(responseStr, KLWParticipant[].class);

          if (participants != null) {
            items = Arrays.asList(participants);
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
   * Returns a Gson parser object to apply Json to KLWParticipants objects.
   *
   * @return Gson object
   */
  public Gson getGson() {
    // A new parser is built per load. A subclass can override this to supply a configured one.
    return new Gson();
  }

  /*Performs a server call to get all participants from the results of a location search*/
  public SoapResponse loadLocation(String locStr, Double radius) throws RuntimeException {
    LocationNCSSoap soapRequest = new LocationNCSSoap();
    SoapResponse resp = null;

    try {
      // Failures of the SOAP call are rethrown unchecked and leave loadInBackground.
      resp = soapRequest.GetLocationbyncs(new GetLocationbyncs(locStr, radius));
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    return resp;
  }

  /*Performs a server call to get all participants registered with HDF*/
  public SoapResponse loadClients() throws RuntimeException {
    HDFKlwClientsSoap soapRequest = new HDFKlwClientsSoap();
    SoapResponse resp = null;

    try {
      resp = soapRequest.GetAllHDFKlwClients(new GetAllHDFKlwClients());
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    return resp;
  }

  /**
   * Returns the bundle given at construction, which may be null.
   */
  public Bundle getArgs() {
    return args;
  }

  /*Defines the possible request types for different queries to the HealthyDiningFinder servers*/
  enum RequestType {
    LOCATION,
    CLIENTS
  }
}
