/*
 * Holds WallPost items in a list that callers fill through getItem.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class WallPostList {


    protected List<WallPost> item;


    public List<WallPost> getItem() {
        // The list is created on first access, so getItem never returns null and edits to it
        // change this object.
        if (item == null) {
            item = new ArrayList<WallPost>();
        }
        return this.item;
    }

}
