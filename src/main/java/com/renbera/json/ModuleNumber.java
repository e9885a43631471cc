package com.renbera.json;

/**
 * One module phone number as stored in JSON: its title, type and value.
 */
public class ModuleNumber
{
    /**
     * These have setters but no getters, and each stays null until set.
     */
    private String title;
    private String type;
    private String value;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
