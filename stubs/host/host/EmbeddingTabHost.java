package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Part of the host (not app code): Robolectric's tab host keeps its tabs but shows none of them.
 * This one puts the current tab's content in the tab host's content frame the way Android does:
 * a factory's or id's view, or the window of the tab's activity, run as LocalActivityManager runs
 * it (a child of the tab host's activity, created and resumed, its window not added on its own).
 */
@Implements(TabHost.class)
public class EmbeddingTabHost extends ShadowTabHost {

    @RealObject
    private TabHost tabHost;

    private final Map<String, View> contents = new HashMap<>();

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        if (getCurrentTabSpec() == spec) {
            show(spec);
        }
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        super.setCurrentTab(index);
        if (getCurrentTabSpec() != null) {
            show(getCurrentTabSpec());
        }
    }

    private void show(TabHost.TabSpec spec) {
        String tag = spec.getTag();
        View content = contents.get(tag);
        if (content == null) {
            Intent intent = shadowOf(spec).getContentAsIntent();
            if (intent != null) {
                ActivityController<? extends Activity> child = Robolectric.buildActivity(activityClass(intent), intent);
                shadowOf(child.get()).setParent((Activity) tabHost.getContext());
                // The child is created and resumed but never paused when another tab shows; only
                // its view is hidden, unlike LocalActivityManager, which pauses the one resumed
                // before.
                Activity activity = child.create().start().postCreate(null).resume().get();
                content = activity.getWindow().getDecorView();
            } else if (shadowOf(spec).getContentView() != null) {
                content = shadowOf(spec).getContentView();
            } else {
                content = tabHost.findViewById(shadowOf(spec).getContentViewId());
            }
            contents.put(tag, content);
        }
        FrameLayout frame = (FrameLayout) tabHost.findViewById(android.R.id.tabcontent);
        for (View v : contents.values()) {
            if (v != null && v.getParent() == frame) {
                v.setVisibility(View.GONE);
            }
        }
        if (content != null) {
            if (content.getParent() == null) {
                frame.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            content.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
