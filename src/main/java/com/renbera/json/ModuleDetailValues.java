package com.renbera.json;

import java.util.ArrayList;

/**
 * Holds the values of one detail; starts empty so addItem works straight away.
 */
public class ModuleDetailValues
{
    private ArrayList<String> values = new ArrayList<String>();

    /**
     * Returns the live list, so changes made through it alter this holder.
     */
    public ArrayList<String> getValues() {
        return values;
    }

    public void addItem(String value) {
        this.values.add(value);
    }
}
