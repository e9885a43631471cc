package com.renbera.configuration;

/**
 * Callback of ConfigurationManager.fetchConfiguration: the screen that asked for the setup hears
 * when it is stored, when it failed, and which dialog to dismiss (314 loading, 561 offline).
 */
public interface ConfigurationFetchCompletion {

    void configurationFetchSuccessful();

    void configurationFetchFailed();

    /**
     * The id is one of the two dialog ids listed above, 314 or 561.
     */
    void configurationFetchPresentDialog(int id);

}
