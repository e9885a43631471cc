/*
 * Same shape for ModuleUrl items: empty at start, getItems returns the live list, and setItems
 * adopts the given one.
 */
package com.renbera.json;

import java.util.ArrayList;

public class ModuleUrls
{
    private ArrayList<ModuleUrl> items = new ArrayList<ModuleUrl>();

    public ArrayList<ModuleUrl> getItems() {
        return items;
    }

    public void setItems(ArrayList<ModuleUrl> url_list) {
        this.items = url_list;
    }

    public void addItem(ModuleUrl url) {
        this.items.add(url);
    }
}
