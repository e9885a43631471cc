/*
 * Opens GeneralModule for module 35 with its id and title, and checks that the title shows in the
 * second child of the layout root while a banner image loads into the first.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(host.AppTestRunner.class)
public class GeneralModuleTest {

    @Test
    public void showsTheModuleNameUnderItsBanner() throws Exception {
        // Looks up module 35 so the intent gets its real id and title.
        MyModule module = ModuleIntent.module("35");
        GeneralModule screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), GeneralModule.class)
                .putExtra(BaseModule.MODULE_ID_KEY, module.getModuleId())
                .putExtra(BaseModule.MODULE_NAME_KEY, module.getModuleTitle()));
        // The first child of android.R.id.content is the root of the screen's own layout.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Campus Hunt", ((TextView) content.getChildAt(1)).getText().toString());
        ImageView banner = (ImageView) content.getChildAt(0);
        // The banner image arrives asynchronously, so this waits until the ImageView has a
        // drawable.
        assertTrue(Host.waitFor(() -> banner.getDrawable() != null));
    }
}
