/*
 * Mutable holder of ModuleNumber items, starting empty. setItems adopts the caller's list itself,
 * so later addItem calls change that list.
 */
package com.renbera.json;

import java.util.ArrayList;

public class ModuleNumbers
{
    private ArrayList<ModuleNumber> items = new ArrayList<ModuleNumber>();

    public ArrayList<ModuleNumber> getItems() {
        return items;
    }

    public void setItems(ArrayList<ModuleNumber> number_list) {
        this.items = number_list;
    }

    public void addItem(ModuleNumber number) {
        this.items.add(number);
    }
}
