/*
 * Holds feed-level settings parsed from a feed's config JSON: a list of external URI strings read
 * from its external_uris array.
 */
package com.renbera.modules.videofeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedConfig {

    private ArrayList<String> externalURIArray;


    public ArrayList<String> getExternalURIArray(){
        return externalURIArray;
    }

    public void setExternalURIArray(ArrayList<String> newUriArray){
        externalURIArray = newUriArray;
    }

    public void setExternalURIArrayWithRaw(JSONObject rawObject){
        // Without the key the list keeps its old value, which is null for a new config. A bad
        // element ends the parse before the list is set, so it is left unchanged.
        if (rawObject.has("external_uris")){
            try {
                JSONArray rawUriArray = rawObject.getJSONArray("external_uris");
                ArrayList<String> receivedUriArray = new ArrayList<String>();

                for (int i = 0; i < rawUriArray.length(); i++){
                    receivedUriArray.add(rawUriArray.getString(i));
                }

                setExternalURIArray(receivedUriArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void populateFromRaw(JSONObject rawObject){
        setExternalURIArrayWithRaw(rawObject);
    }
}
