/*
 * Shows the details of one participant restaurant passed in through the launching intent: its
 * name, image, address or website, and kids description. If the participant is missing, only an
 * error dialog is shown. Each time the screen resumes, a loader is restarted; it fetches that
 * restaurant's dishes by client code, and the result is wrapped in an adapter. The menu picker
 * popup receives that adapter when the menu button is clicked. The map and more-locations buttons
 * forward the participant to the search screen, and showDish fills in a chosen dish's name,
 * description and nutrition grid.
 */
package com.renbera.modules.kidslivewell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWDish;
import com.renbera.modules.kidslivewell.model.KLWParticipant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Acts as its own loader callback, as the click listener for every button it wires up, and as an
 * AMPModule that holds the module id.
 */
public class KLWRestaurantDetailsActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<List<KLWDish>>, View.OnClickListener, AMPModule {

    /**
     * Intent key of the serializable participant extra read in onCreate.
     */
    public static final String PARTICIPANT = "participant_intent";
    public static final String TAG = KLWRestaurantDetailsActivity.class.getName();
    /**
     * Bundle key under which onCreateLoader passes the client code to KLWDetailsLoader.
     */
    public static final String LOADER_CLIENTCODE_ARG = "client_code";

    /**
     * Only message code that dialogHandler acts on.
     */
    private static final int MSG_SHOW_DIALOG = 1367;

    private String modId = null; // save the value received by intent for convenience

    /**
     * Stays null when the intent carried no participant; onResume and the website click check for
     * that case.
     */
    private KLWParticipant restaurant = null;
    /**
     * Remains null until onLoadFinished first runs, and it is replaced on every later load.
     */
    private KLWDishesAdapter mDishesAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klw_restaurant_details_activity);

        // unpack intent
        restaurant = (KLWParticipant) getIntent().getSerializableExtra(PARTICIPANT);
        // The dialog is queued through the handler, so it is shown after onCreate returns; none of
        // the views below are filled in on this path.
        if (restaurant == null) {
            Log.e(TAG, "ERROR:  Restaurant selected is null");
            dialogHandler.sendEmptyMessage(MSG_SHOW_DIALOG); // No way to get past this state
        } else {
            // Must be set before setBanner, which reads it through getModId and skips the banner
            // when it is null.
            modId = getIntent().getStringExtra(BaseModule.MODULE_ID_KEY);
            setBanner();

            ((TextView) findViewById(R.id.restaurant_name)).setText(Html.fromHtml(restaurant.client_name));

            // try to load the image
            if (restaurant.largeImageLink != null) {
                // The same in-memory caching options become the app-wide default on first init and
                // are also passed to this single display call.
                DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheInMemory(true).build();
                // create app-wide configuration for ImageLoader, only once:
                if (!ImageLoader.getInstance().isInited()) {
                    ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(getApplicationContext()))
                            .defaultDisplayImageOptions(options).build();
                    ImageLoader.getInstance().init(config);
                }
                ImageLoader.getInstance().displayImage(restaurant.largeImageLink,
                        ((ImageView) findViewById(R.id.restaurant_image)), options, null);
            } else ((ImageView) findViewById(R.id.restaurant_image)).setVisibility(View.GONE);

            // A restaurant counts as having an address only when both street and city are set. In
            // that case the map and more-locations buttons are wired and the website button is
            // hidden; otherwise the reverse happens.
            if (restaurant.street != null && restaurant.city != null) {
                ((TextView) findViewById(R.id.restaurant_address)).setText(Html.fromHtml(
                        restaurant.street + "\n" + restaurant.city + ", " + restaurant.state + " " + restaurant.zip));
                findViewById(R.id.website_button_wrapper).setVisibility(View.GONE); // hide the static web site address
                findViewById(R.id.map_view).setOnClickListener(this);
                findViewById(R.id.more_locations).setOnClickListener(this);
            } else {
                ((TextView) findViewById(R.id.restaurant_address)).setVisibility(View.GONE); // hide the static address
                ((Button) findViewById(R.id.website)).setOnClickListener(this);

                // hide the other buttons that make no sense with no address
                findViewById(R.id.map_view_button_wrapper).setVisibility(View.GONE);
                findViewById(R.id.more_locations_button_wrapper).setVisibility(View.GONE);
            }
            ( (Button) findViewById(R.id.menu_choices)).setOnClickListener(this);
            // Without kids content, the description view keeps whatever text the layout gives it.
            if (restaurant.kidsContent != null) {
                ((TextView) findViewById(R.id.restaurant_description)).setText(Html.fromHtml(restaurant.kidsContent));
            }
        }
    }

    /**
     * Created as a field while the activity is built on the UI thread, so its messages are handled
     * on that thread.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DIALOG) showDialog();
        }
    };

    private void showDialog() {
        KLWBasicDialogFragment frag = KLWBasicDialogFragment.newInstance("Data Access Error",
                getResources().getString(R.string.klw_loading_restaurant_failure));
        frag.show(getSupportFragmentManager(), "restaurant_not_found");
    }

    /**
     * Runs only when a participant exists, because onCreateLoader dereferences restaurant.
     */
    @Override
    public void onResume() {
        super.onResume();
        //start the loader, pass to it the client code for the selected participant
        if (restaurant != null) {
            // restartLoader with id 0 drops any earlier loader for that id, so the dishes are
            // fetched again on every resume; the args are built in onCreateLoader.
            this.getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /* --------------------------  LoaderCallbacks Implementation   --------------------------------- */
    @Override
    public Loader<List<KLWDish>> onCreateLoader(int id, Bundle args) {
        // create a loader to fetch dish data for the selected restaurant
        if (args == null) args = new Bundle();
        // A null args bundle is replaced, so the loader always receives the client code.
        args.putString(KLWRestaurantDetailsActivity.LOADER_CLIENTCODE_ARG, restaurant.client_code);
        return (new KLWDetailsLoader(KLWRestaurantDetailsActivity.this, args));
    }

    // Load is finished.  Set up the dishes adapter
    @Override
    public void onLoadFinished(Loader<List<KLWDish>> loader, List<KLWDish> response) {
        // A fresh adapter is built for each result, so a popup opened later gets the newest
        // dishes.
        mDishesAdapter = new KLWDishesAdapter(KLWRestaurantDetailsActivity.this);
        mDishesAdapter.setData(response);
    }

    /**
     * No view keeps the old list, so nothing is cleared here.
     */
    @Override
    public void onLoaderReset(Loader<List<KLWDish>> loader) {
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.website:
                // The website button is only wired when there is no address, and the dialog opens
                // only if a website value exists.
                if (restaurant != null && restaurant.website != null) {
                    KLWWebsiteDialogFragment frag = KLWWebsiteDialogFragment.newInstance(restaurant.website);
                    frag.show(getSupportFragmentManager(), "website_dialog_fragment");
                }
                break;
            case R.id.menu_choices:
                KLWMenuPickerPopupFragment frag = KLWMenuPickerPopupFragment.newInstance();
                // The popup gets whichever adapter is present at click time, which is null before
                // the first load finishes.
                frag.setAdapter(mDishesAdapter);
                frag.show(KLWRestaurantDetailsActivity.this.getSupportFragmentManager(), "menu_picker_fragment");
                break;
            case R.id.map_view:
                // Both search buttons share startSearchActivity, which tells them apart by the
                // view id.
                startSearchActivity(v.getId());
                break;
            case R.id.more_locations:
                startSearchActivity(v.getId());
                break;
            default:
                break;
        }
    }

    public void startSearchActivity(Integer id) {

        Intent intent = new Intent(KLWRestaurantDetailsActivity.this, KLWSearchActivity.class);
        // put whatever information was going to be passed along in an intent along. This activity has
        // nothing to do with that usage.
        intent.putExtra(BaseModule.MODULE_ID_KEY, getModId());
        // The id picks the extra key under which the participant travels; any other id sends only
        // the module id.
        if (id.intValue() == R.id.map_view) intent.putExtra(KLWSearchActivity.MAPVIEW_PARTICIPANT, restaurant);
        else if (id.intValue() == R.id.more_locations) intent.putExtra(KLWSearchActivity.NEARBY_PARTICIPANTS, restaurant);
        startActivity(intent);
    }


    /**
     * Makes the three dish views visible, which the layout may keep hidden until a dish is chosen.
     */
    public void showDish(KLWDish dish) {
        ((TextView) findViewById(R.id.dish_name)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.dish_name)).setText(Html.fromHtml(dish.dishName));
        ((TextView) findViewById(R.id.dish_description)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.dish_description)).setText(Html.fromHtml(dish.description));

        GridView gridView = (GridView)findViewById(R.id.nutrition_info);
        gridView.setVisibility(View.VISIBLE);
        KLWNutritionAdapter nutritionAdapter = new KLWNutritionAdapter(KLWRestaurantDetailsActivity.this);
        nutritionAdapter.setData(dish);
        gridView.setAdapter(nutritionAdapter);
        // fix the gridview height
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Measures the first cell with a zero spec, which means unspecified size, to get one row
        // height; this needs an adapter with at least one item.
        View v = nutritionAdapter.getView(0, null, null);
        v.measure(0, 0);
        // note that the gridView has 5px of vertical spacing set aside for the horizontal divider, so this adds it into the count.
        params.height = (nutritionAdapter.getCount() / 2 + (nutritionAdapter.getCount() % 2)) * (v.getMeasuredHeight() + 5);
        gridView.setLayoutParams(params);
    }

    /*
	 * -----------------------------------------------------------------------------------------------------
	 * AMPModule Interface Methods
	 * -----------------------------------------------------------------------------------------------------
	 */

    public void setBanner() {
        // When no module id came in the intent, the banner image is left as the layout sets it.
        ImageView iv = (ImageView) this.findViewById(R.id.banner);
        String id = this.getModId();
        if (id != null) {
            AppSupport.setBanner(id, iv, this);
        }
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public void setModId(String modID) {
        this.modId = modID;
    }
}
