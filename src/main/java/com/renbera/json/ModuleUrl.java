package com.renbera.json;

/**
 * One module URL as stored in JSON: its title and link.
 */
public class ModuleUrl
{
    /**
     * These have setters only, and each stays null until set.
     */
    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
