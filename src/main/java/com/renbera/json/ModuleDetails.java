package com.renbera.json;

import java.util.ArrayList;

/**
 * Holds the detail items; starts empty so addItem works straight away.
 */
public class ModuleDetails
{
    /**
     * Only addItem touches the list; it is never replaced, only grown.
     */
    private ArrayList<ModuleDetail> items = new ArrayList<ModuleDetail>();

    public void addItem(ModuleDetail detail) {
        this.items.add(detail);
    }
}
