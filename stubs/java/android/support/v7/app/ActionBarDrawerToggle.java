package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for appcompat's ActionBarDrawerToggle (not app code; appcompat is not served here):
 * ties the action bar's home button to the DrawerLayout. The home button opens the start drawer,
 * unless it is locked closed, or closes it when open; the button's description says what a press
 * would do.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private boolean drawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /**
     * Only gates the home button here; appcompat's toggle also swaps the home icon between the
     * drawer indicator and the up arrow.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        drawerIndicatorEnabled = enable;
    }

    /** Handles the home button: true when it opened or closed the drawer. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home || !drawerIndicatorEnabled) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        describeHomeButton(closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        describeHomeButton(openDrawerContentDescRes);
    }

    private void describeHomeButton(int descriptionRes) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(descriptionRes);
        }
    }
}
