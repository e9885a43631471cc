package com.renbera.modules.things;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's Activity as Android has it for managed dialogs with arguments: Robolectric's
 * ShadowActivity creates them through onCreateDialog(int) and drops the arguments, where Android
 * calls onCreateDialog(int, Bundle) (the things module's required-field and menu dialogs).
 */
@Implements(Activity.class)
public class ShadowDialogArgsActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        if (args != null && !dialogs.containsKey(id)) {
            Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            dialogs.put(id, dialog);
        }
        return super.showDialog(id, args);
    }
}
