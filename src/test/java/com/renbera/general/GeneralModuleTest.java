package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationManager;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(host.AppTestRunner.class)
public class GeneralModuleTest {

    @Test
    public void showsTheModuleNameUnderItsBanner() throws Exception {
        Host.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationManager manager = ConfigurationManager.getInstance(context);
        manager.configureLoginInfo(context.getContentResolver(), "test-device");
        manager.processResponse(manager.getHome(context));
        MyModule module = manager.getSingleModule("35");

        GeneralModule screen = Host.start(new Intent(context, GeneralModule.class)
                .putExtra(BaseModule.MODULE_ID_KEY, module.getModuleId())
                .putExtra(BaseModule.MODULE_NAME_KEY, module.getModuleTitle()));
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Campus Hunt", ((TextView) content.getChildAt(1)).getText().toString());
        ImageView banner = (ImageView) content.getChildAt(0);
        assertTrue(Host.waitFor(() -> banner.getDrawable() != null));
    }
}
