package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host shadow (not app code): a layout's fragment tag naming a platform Fragment
 * (android.app.Fragment) is left to the Activity's own FragmentManager, as later support libraries
 * do. The served support-v4 r7 takes every fragment tag for its own Fragment class and fails on a
 * platform one. It extends the host's Activity shadow, as one shadow object serves each activity.
 */
@Implements(value = FragmentActivity.class, isInAndroidSdk = false)
public class PlatformFragmentTags extends ManagedDialogs {

    @RealObject
    private FragmentActivity activity;

    @Implementation
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String fragment = attrs.getAttributeValue(null, "class");
            if (fragment == null) {
                fragment = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
            }
            try {
                if (android.app.Fragment.class.isAssignableFrom(Class.forName(fragment, false, context.getClassLoader()))) {
                    return null;
                }
            } catch (ClassNotFoundException e) {
                // left to the support library, which reports it
            }
        }
        return reflector(Support.class, activity).onCreateView(name, context, attrs);
    }

    @ForType(FragmentActivity.class)
    interface Support {
        @Direct
        View onCreateView(String name, Context context, AttributeSet attrs);
    }
}
