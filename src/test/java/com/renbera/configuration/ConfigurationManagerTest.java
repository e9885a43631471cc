/*
 * Checks that a ConfigurationManager fetches the home configuration from the backend that
 * Host.startBackend starts once per class, and turns it into modules and home info that match the
 * backend's content files. It also checks that a wrong app key is refused, both by the direct
 * getHome call and by the asynchronous fetchConfiguration callback. Each test builds a fresh
 * manager through configured(), so no test sees another's changed key.
 */
package com.renbera.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbera.general.MyModule;

import host.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(host.AppTestRunner.class)
public class ConfigurationManagerTest {

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    /**
     * Builds a manager on the Robolectric application and gives it login info for the device id
     * "test-device"; the backend calls below need that login info set first.
     */
    private static ConfigurationManager configured() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationManager manager = new ConfigurationManager(context);
        manager.configureLoginInfo(context.getContentResolver(), "test-device");
        return manager;
    }

    @Test
    public void setupBringsTheContentFilesModulesAndInfo() throws Exception {
        ConfigurationManager manager = configured();
        // getHome only returns the backend's answer; processResponse is what fills the manager's
        // modules and home info, so it must run before anything below reads them.
        manager.processResponse(manager.getHome(RuntimeEnvironment.getApplication()));

        // The module files are sorted by name so that index i pairs with the manager's i-th
        // module; the test expects the manager to keep that same order.
        File[] files = Backend.content("modules").toFile().listFiles();
        Arrays.sort(files);
        assertEquals(files.length, manager.modules.size());
        for (int i = 0; i < files.length; i++) {
            JsonObject expected = JsonParser.parseString(
                    new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            MyModule module = manager.modules.get(i);
            assertEquals(expected.get("moduleId").getAsString(), module.getModuleId());
            assertEquals(expected.get("moduleType").getAsString(), module.getModuleType());
            assertEquals(expected.get("moduleTitle").getAsString(), module.getModuleTitle());
            // moduleUrls is optional in a module file, and only the number of its items is
            // compared with the module's URL list.
            if (expected.has("moduleUrls")) {
                assertEquals(expected.getAsJsonObject("moduleUrls").getAsJsonArray("item").size(),
                        module.getUrlListData().size());
            }
        }
        HomeInfo info = manager.getHomeInfo();
        assertTrue(info.getPrefLayout(), info.getPrefLayout().contains("\"layout\":\"tile\""));
        // The supported version comes from the home info as the plain string held in the backend's
        // content.
        assertEquals("180200", info.getPrefSupportedVersion());
    }

    @Test
    public void aWrongAppKeyIsRefused() {
        ConfigurationManager manager = configured();
        // Swaps in an app key the backend does not know, after configured() has already set valid
        // login info.
        manager.getConfigurationInfo().setAppKey("<key>key-9999</key>");
        try {
            manager.getHome(RuntimeEnvironment.getApplication());
            fail("the backend answered a wrong key");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong key"));
        }
    }

    @Test
    public void aRefusedSetupIsReportedAsFailed() {
        ConfigurationManager manager = configured();
        manager.getConfigurationInfo().setAppKey("<key>key-9999</key>");
        List<String> heard = new ArrayList<>();
        manager.fetchConfiguration(new ConfigurationFetchCompletion() {
            public void configurationFetchSuccessful() {
                heard.add("successful");
            }

            public void configurationFetchFailed() {
                heard.add("failed");
            }

            public void configurationFetchPresentDialog(int id) {
            }
        });
        // fetchConfiguration reports on another thread, so this polls until one of the callbacks
        // has added something to the list.
        assertTrue(Host.waitFor(() -> !heard.isEmpty()));
        // Exactly one callback is expected: the refusal must reach configurationFetchFailed and
        // never configurationFetchSuccessful.
        assertEquals("[failed]", heard.toString());
    }
}
