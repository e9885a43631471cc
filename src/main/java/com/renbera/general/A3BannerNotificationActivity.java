/*
 * Base activity that places each subclass layout inside a shared shell with a navigation drawer,
 * an optional title and header image taken from intent extras, and a connectivity banner that
 * slides in and out. onCreate looks up the banner views and registers a receiver for
 * "CONNECTION_STATE_CHANGED" broadcasts. Their CONNECTION_STATE extra shows the lost-connection
 * banner, shows the slow-connection banner, or dismisses the banner. The fields bannerIsVisible
 * and bannerState hold the banner's state for the display, present and dismiss methods.
 * presentBanner also starts a 5 s Timer whose task hops to the UI thread to dismiss the banner.
 * onPostCreate builds the drawer from the configured modules, and a tap on a drawer item records
 * the module for offline use, logs analytics and starts that module's stored intent.
 */
package com.renbera.general;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.connectivity_monitor.ConnectivityMonitor;
import com.renbera.helpers.ActivityMonitor;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hu.evmetia.commons.InternetCheckClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class A3BannerNotificationActivity extends FragmentActivity {
    /**
     * Banner container looked up in onCreate; it is null when the layout has no connection_banner,
     * so callers check it before animating.
     */
    protected ViewGroup animateView;
    /**
     * Starts true so that the first dismissBanner call, made from onWindowFocusChanged with
     * duration 0, moves the still-invisible banner up by its height at once. The display methods
     * present the banner only when this is false.
     */
    protected boolean bannerIsVisible = true;

    // Strings for the expected intent extra keys
    public static final String CONFIG_HEADER = "com.aware3.module.header";
    public static final String CONFIG_HEADER_WIDE = "com.aware3.module.header_wide";
    public static final String CONFIG_TITLE = "com.aware3.module.title";

    //Drawer menu
    protected String mActivityTitle;
    /**
     * Filled by setupDrawer during onPostCreate and null before then.
     */
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected NavigationMenuArrayAdapter mAdapter;

    //Offline functionality
    private ArrayList<String> modID = new ArrayList<>();
    /**
     * Ids and titles of the modules recorded in the offline database; modID decides whether a
     * module may still open without Wi-Fi.
     */
    private ArrayList<String> modName = new ArrayList<>();

    //A3BannerNotification stuff
    protected ConnectionView connectionView;
    /**
     * Tells the display methods which message is up, so each can first dismiss the other one;
     * dismissBanner resets it to NOT_SHOWN.
     */
    protected BannerState bannerState = BannerState.NOT_SHOWN;
    /**
     * Replaced on every presentBanner call; each task fires once, 5000 ms after it is scheduled.
     */
    protected Timer dismissTimer;
    protected ConnectivityMonitor connectivityMonitor;
    protected Context context = this;

    //Set the state of the getisMain flag
    private boolean mIsMain = false;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String connectionState = intent.getStringExtra("CONNECTION_STATE");
                switch (connectionState) {
                    case "CONNECTION_LOST":
                        // The show methods write into backgroundView and messageText, so a layout
                        // without banner_background skips them.
                        if (connectionView.backgroundView != null) displayConnectionLostBanner();
                        break;
                    case "POOR_CONNECTION":
                        if (connectionView.backgroundView != null) displayPoorConnectionBanner();
                        break;
                    case "CONNECTION_RESTORED":
                        // Slides the banner away over 250 ms; dismissBanner does nothing if the
                        // banner is already hidden.
                        if (animateView != null)
                            dismissBanner(animateView, context, 250);
                        break;
                }
            }
        }
    };

    /**
     * Posted by timerDismiss from the Timer's background thread, so the view animation runs on the
     * UI thread.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (animateView != null) {
                dismissBanner(animateView, getApplicationContext(), 250);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animateView = (ViewGroup) findViewById(R.id.connection_banner);

        if (animateView != null) {
            animateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBanner(animateView, getApplicationContext(), 250);
                }
            });
            // Kept invisible until presentBanner shows it; a tap dismisses it before the timer
            // does.
            animateView.setVisibility(View.INVISIBLE);
        }

        connectionView = new ConnectionView();
        connectionView.backgroundView = findViewById(R.id.banner_background);
        connectionView.messageText = (TextView) findViewById(R.id.banner_message);

        registerReceiver(broadcastReceiver, new IntentFilter("CONNECTION_STATE_CHANGED"));
        // Used by onWindowFocusChanged to re-check the connection whenever the window gains focus.
        connectivityMonitor = new ConnectivityMonitor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is set up only once per process: memory caching, a dot
        // placeholder while loading and a 100 ms fade-in. Later resumes skip this step because
        // isInited stays true.
        if (!imageLoader.isInited()) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.dot)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so String arguments land here and fill
     * feature_title rather than the window title. A null title or a missing view changes nothing.
     */
    protected final void setTitle(String title) {
        if (title != null) {
            TextView textView = (TextView) findViewById(R.id.feature_title);

            if (textView != null) {
                textView.setText(title);
            }
        }
    }

    /**
     * Reads CONFIG_TITLE from the launching intent; a missing extra yields null, which the
     * overload ignores.
     */
    protected final void setTitle() {
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String title = bundle.getString(CONFIG_TITLE);
                setTitle(title);
            }
        }
    }

    /**
     * Loads the CONFIG_HEADER URI into header_image. The view is switched to visible only when
     * loading completes, so a failed or cancelled load leaves its layout visibility as it was.
     */
    protected final void setHeaderImage() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String uri = bundle.getString(CONFIG_HEADER);
                if (uri != null) {
                    ImageView headerImage = (ImageView) findViewById(R.id.header_image);
                    if (headerImage != null) {
                        ImageLoader imageLoader = ImageLoader.getInstance();

                        imageLoader.displayImage(uri, headerImage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Image loaded, show the view
                                view.setVisibility(View.VISIBLE);
                                // Re-measures now that the visible view takes up space in the
                                // layout.
                                view.requestLayout();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Whatever layout id a subclass passes is inflated into content_view of base_module_layout, so
     * the drawer and banner views exist under every subclass layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_module_layout);
        ViewGroup parent = (ViewGroup) findViewById(R.id.content_view);
        getLayoutInflater().inflate(layoutResID, parent, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass onCreate, and so after setContentView, which means the drawer
        // views can be found here.
        super.onPostCreate(savedInstanceState);

        setupDrawer();

        //The navigation button is only wired up when this is not the main activity
        if (!mIsMain) {
            setupNavigationButton();
        }
    }

    public void setupNavigationButton() {
        ImageButton navBtn = (ImageButton) findViewById(R.id.navigation_button);
        // Copied into a final local for the listener; setupDrawer has already assigned it by the
        // time this runs from onPostCreate.
        final DrawerLayout fDrawerLayout = this.mDrawerLayout;

        if (navBtn != null) {
            navBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    protected void setupDrawer()
    {
        // Also called by onPostCreate on every creation, which re-reads the configured modules and
        // replaces the adapter.
        mDrawerLayout   = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList     = (ListView) findViewById(R.id.left_drawer);
        mActivityTitle  = getTitle().toString();

        //The ArrayList of modules to pass into the array adapter
        ArrayList<Object> objectList = new ArrayList<>();
        //Gets the list of all modules available in the loaded configurations
        List<MyModule> modules = ConfigurationManager.getInstance(this).modules;

        //For each module available in a configuration...
        for(MyModule module : modules){
            //Make sure the module is supported AND able to be paired to an activity before adding to the navigation array list
            if( AppSupport.moduleIsSupported(module) && AppSupport.pairModuleIntent(module, this) != null ) {
                // A module is listed only if it is supported and pairs to an activity intent, so
                // each drawer row can start something.
                objectList.add(module);
            }
        }

        // Set up the drawer ListView and adapter
        mAdapter = new NavigationMenuArrayAdapter(this, R.layout.navigation_menu_item, objectList, this);
        // The adapter gets this activity both through its constructor and through this setter.
        mAdapter.setParentActivity(this);
        mDrawerList.setAdapter(mAdapter);

        // Respond to clicking on navigation drawer item
        mDrawerList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A new database adapter is made for each tap.
                        MyDBAdapter myDBAdapter = new MyDBAdapter(getApplicationContext());
                        // The row's own item: the adapter shows only the supported modules, under
                        // the push messages row when there is one.
                        Object clickedItem = mAdapter.getItem(position);
                        // Rows are matched by the adapter's own item, not by position in the
                        // modules list, because the push messages row can sit above the modules.
                        if (!(clickedItem instanceof MyModule)) {
                            // The push messages row is no module: it opens its own screen alone
                            startActivity((Intent) view.getTag(R.string.intent_store));
                            (((ApplicationHandler) getApplication())).setShouldRefresh(false);
                            // The push row skips the offline bookkeeping and analytics and only
                            // closes the drawer.
                            mDrawerLayout.closeDrawer(Gravity.START);
                            return;
                        }
                        MyModule clickedModule = (MyModule) clickedItem;
                        // The stored-module count chooses between reloading the offline lists from
                        // the database and recording the first module.
                        int offlineModuleCount = myDBAdapter.getOfflineModuleCount();

                        // Load module data from database if it is populated
                        if (offlineModuleCount != 0) {
                            // Cleared and rebuilt, so modID matches the database as read during
                            // this tap.
                            modID.clear();
                            modName.clear();
                            List<SMod> storedModules = myDBAdapter.getOfflineModules();

                            for (SMod m : storedModules) {
                                modID.add(m.mId);
                                modName.add(m.mName);
                            }

                        } else {
                            // Otherwise record the clicked module and store it in the database
                            modID.add(clickedModule.getModuleId());
                            modName.add(clickedModule.getModuleTile());
                            // With an empty table, the tapped module becomes the first stored row.
                            // For example, on the first tap ever it is added to modID here, so the
                            // Wi-Fi check below finds it and does not insert it twice.
                            myDBAdapter.addModule(new SMod(clickedModule.getModuleId(), clickedModule.getModuleTile()));
                        }

                        //Add module if WIFI is available and not loaded in connected offline
                        if (InternetCheckClass.checkWIFI(A3BannerNotificationActivity.this)) {
                            // On Wi-Fi, a module not yet stored is saved, so it can be opened
                            // later without Wi-Fi.
                            if (!modID.contains(clickedModule.getModuleId())) {
                                myDBAdapter.addModule(new SMod(clickedModule.getModuleId(), clickedModule.getModuleTile()));
                            }
                        }

                        //Collect analytics
                        ActivityMonitor monitor = new ActivityMonitor(getApplicationContext(), getString(R.string.appID), getString(R.string.appKey), (getResources().getBoolean(R.bool.inDev) ? "development" : "production"), clickedModule.getModuleId(), null, "LogModule", null);
                        // Sends a "LogModule" event with the module id, tagged development or
                        // production by the inDev resource.
                        monitor.execute();

                        // Flurry logs only when HomeActivity enables it, with the module id as the
                        // "id" parameter.
                        if(HomeActivity.hasAndroidFlurry){
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("id", clickedModule.getModuleId());
                            // Logs the row's mod_id_number tag, not the clicked module's id.
                            Log.d(this, "Going to ID: " + view.getTag(R.string.mod_id_number));
                            FlurryAgent.logEvent("Navigation", params);
                        }

                        //Pull stored intent from the list item in the array adapter
                        Intent storedIntent = (Intent) view.getTag(R.string.intent_store);

                        //Add extras to clicked menu item intent
                        storedIntent.putExtra(BaseModule.MODULE_ID_KEY, clickedModule.getModuleId());
                        // The row's stored intent is changed in place, so these extras stay on it
                        // for later taps.
                        storedIntent.putExtra(BaseModule.MODULE_NAME_KEY, clickedModule.getModuleName());

                        // Videos exception
                        if (storedIntent.toString().contains("BrightCoveVideoDetailActivity")) {
                            // if online
                            if (InternetCheckClass.checkWIFI(A3BannerNotificationActivity.this)) {
                                // Video details open for a result on Wi-Fi, and also off Wi-Fi
                                // when the module is stored offline.
                                startActivityForResult(storedIntent, 0);

                            } else {
                                // if offline
                                if (modID.contains(clickedModule.getModuleId())) {
                                    startActivityForResult(storedIntent, 0);
                                }
                                // Off Wi-Fi, the video branch returns here, so the refresh flag
                                // and drawer close below are skipped and the drawer stays open.
                                return;
                            }
                        } else {

                            //If device has access to WIFI
                            if (InternetCheckClass.checkWIFI(A3BannerNotificationActivity.this)) {
                                //Just go to the activity
                                startActivity(storedIntent);

                            } else {
                                // Off Wi-Fi, only modules in the offline list open; the rest show
                                // the network-required dialog.
                                if (modID.contains(clickedModule.getModuleId())) {
                                    startActivityForResult(storedIntent, 0);
                                } else {
                                    InternetCheckClass.noConnectivity(A3BannerNotificationActivity.this, "Network connection is required for this feature").show();
                                }
                            }
                        }

                        (((ApplicationHandler) getApplication())).setShouldRefresh(false);
                        //Close the drawer
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                });

        // The open and close callbacks rebuild the options menu so it matches the drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        // Set up the drawer toggle button animations
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The drawer reports its slides and open or closed state to the toggle, which drives the
        // indicator animation.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    // ActionBarDrawerToggle will take care of this.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every options item is passed to the toggle, which handles only the drawer indicator; any
        // other item returns false.
        return (mDrawerToggle.onOptionsItemSelected(item));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On each focus gain the banner is dismissed at once and the connection is checked again.
        // A still-bad connection therefore shows up as a new broadcast rather than as a stale
        // banner.
        if (hasFocus) {
            if (animateView != null) {
                dismissBanner(animateView, getApplicationContext(), 0);
            }
            connectivityMonitor.checkInternetConnection(getApplicationContext(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Read in onPostCreate, so it must be set before then to stop the navigation button from being
     * wired.
     */
    public void setmIsMain(boolean isMain) {mIsMain = isMain;}
    public boolean getmIsMain() {return mIsMain;}

    /**
     * Holds the banner's background and message views, found once in onCreate.
     */
    static class ConnectionView {
        public View backgroundView;
        public TextView messageText;
    }

    /**
     * toString returns the readable label, and a numeric value is stored next to it.
     */
    protected enum BannerState {
        NOT_SHOWN("Not_Shown", 0),
        NO_CONNECTION_SHOWN("Not_Connected", 1),
        POOR_CONNECTION_SHOWN("Poor_Connection", 2);

        private String stringValue;
        private int intValue;

        private BannerState(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public void displayConnectionLostBanner() {
        // The colour and text change before any animation, so they update even when the banner is
        // already showing.
        connectionView.backgroundView.setBackgroundColor(Color.parseColor("#E60A00"));
        connectionView.messageText.setText("You’re not connected to the internet\nFeature performance may be impacted");

        // Switching from the slow-connection banner: dismissing over 50 ms sets bannerIsVisible to
        // false, so the next block presents the banner again and sets NO_CONNECTION_SHOWN.
        if (bannerState == BannerState.POOR_CONNECTION_SHOWN && animateView != null) {
            dismissBanner(animateView, getApplicationContext(), 50);
        }

        // When the same message is already visible, nothing is animated; only the text and colour
        // above are refreshed.
        if (!bannerIsVisible) {
            if (animateView != null) {
                presentBanner(animateView, getApplicationContext(), 250);
            }
            bannerState = BannerState.NO_CONNECTION_SHOWN;
            bannerIsVisible = true;
        }
    }


    public void displayPoorConnectionBanner() {
        connectionView.backgroundView.setBackgroundColor(Color.parseColor("#EB8C2D"));
        connectionView.messageText.setText("Your internet connection is slow\nFeature performance may be impacted");

        // Mirrors displayConnectionLostBanner: a visible lost-connection banner is first dismissed
        // so the slow message can slide in.
        if (bannerState == BannerState.NO_CONNECTION_SHOWN && animateView != null) {
            dismissBanner(animateView, getApplicationContext(), 50);
        }

        if (!bannerIsVisible) {
            presentBanner(animateView, getApplicationContext(), 250);
            bannerState = BannerState.POOR_CONNECTION_SHOWN;
            bannerIsVisible = true;
        }
    }

    /**
     * Slides the banner down by its layout height, so that height must be a fixed pixel value for
     * the move to undo what dismissBanner did.
     */
    protected void presentBanner(final ViewGroup bannerPanel, Context context, long duration) {
        if (animateView != null) {
            animateView.setVisibility(View.VISIBLE);
        }

        translateBanner(bannerPanel.getLayoutParams().height, bannerPanel, duration);

        dismissTimer = new Timer();
        // Five seconds after each presentation, the banner is dismissed even if the connection has
        // not changed.
        dismissTimer.schedule(new TimerTask() {
            public void run() {
                timerDismiss();
            }
        }, 5000);
    }

    /**
     * The move only happens when the banner is visible, so repeated calls don't push it further
     * up.
     */
    protected void dismissBanner(final ViewGroup bannerPanel, Context context, long duration) {
        if (bannerIsVisible) {
            int bannerHeight = bannerPanel.getLayoutParams().height;
            // For example, a banner 120 px high gets translationYBy(-120), which presentBanner
            // later reverses with +120.
            translateBanner(bannerHeight * -1, bannerPanel, duration);
            bannerIsVisible = false;
            bannerState = BannerState.NOT_SHOWN;
        }
    }

    private void translateBanner(int deltaY, View animationView, long t) {
        final View viewFinal = animationView;
        // A hardware layer is used only while the slide runs and is dropped in onAnimationEnd.
        viewFinal.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //slide the banner vertically
        viewFinal.animate()
                .translationYBy(deltaY)
                .setDuration(t)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewFinal.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
    }

    /**
     * Runs on the Timer's thread, so the dismiss is posted to the UI thread.
     */
    private void timerDismiss() {
        runOnUiThread(dismissRunnable);
    }
}
