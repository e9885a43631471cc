package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host shadow (not app code): a TabActivity's tab host is the one of its layout, as on Android.
 * Robolectric's own ShadowTabActivity hands out a new TabHost of no window, whose tabs nothing
 * shows; here getTabHost is the framework's.
 */
@Implements(TabActivity.class)
public class LayoutTabActivity extends ShadowTabActivity {

    @RealObject
    private TabActivity activity;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        return reflector(Framework.class, activity).getTabHost();
    }

    @ForType(TabActivity.class)
    interface Framework {
        @Direct
        TabHost getTabHost();
    }
}
