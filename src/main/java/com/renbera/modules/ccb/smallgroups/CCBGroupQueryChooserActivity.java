/*
 * Fetches the four search lists through one CCBLoader each and fills one spinner per list, with an
 * any entry first. The search button turns the chosen positions into a QueryDescriptor for a group
 * search. Results show in a list, and tapping a row loads that group's profile into a dialog.
 * Loader ids are request type ordinals, and choices and groups stay index-aligned with the
 * spinners and the result rows.
 */
package com.renbera.modules.ccb.smallgroups;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.renbera.general.R;
import com.renbera.modules.ccb.CCBDialogHandler;
import com.renbera.modules.ccb.ModuleActivity;
import com.renbera.modules.ccb.model.messages.GroupsRestMessage;
import com.renbera.modules.ccb.model.messages.RestMessage;
import com.renbera.modules.ccb.model.smallgroups.SmallGroup;
import com.renbera.modules.ccb.service.CCBLoader;
import com.renbera.modules.ccb.service.CCBLoader.RequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The CCB group finder: the member chooses where, on which day, at what time and what type of
 * group, searches, and taps a group found to see its profile.
 */
public class CCBGroupQueryChooserActivity extends ModuleActivity implements LoaderManager.LoaderCallbacks<RestMessage>, View.OnClickListener, AdapterView.OnItemClickListener {

    public final static String TAG = CCBGroupQueryChooserActivity.class.getName();

    /**
     * CHOOSERS and CHOOSER_VIEWS are read by type.ordinal(), so these four types must hold
     * ordinals 0 to 3 in this order, each matching its spinner below.
     */
    private static final RequestType[] CHOOSERS = {
            RequestType.GROUP_SEARCH_WHERE_LIST,
            RequestType.GROUP_SEARCH_DAY_LIST,
            RequestType.GROUP_SEARCH_TIME_LIST,
            RequestType.GROUP_SEARCH_TYPE_LIST
    };
    private static final int[] CHOOSER_VIEWS = {
            R.id.ccb_group_where,
            R.id.ccb_group_day,
            R.id.ccb_group_time,
            R.id.ccb_group_type
    };

    /**
     * Holds the items of each list in spinner order, offset by one for the any entry. A list's
     * entry is filled only once that list has loaded.
     */
    private HashMap<RequestType, List<SmallGroup>> choices = new HashMap<RequestType, List<SmallGroup>>();
    /**
     * Results of the last search, in the same order as the rows of the result list.
     */
    private List<SmallGroup> groups = new ArrayList<SmallGroup>();

    private CCBDialogHandler dialogHandler = new CCBDialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ccb_group_query_chooser_activity);
        setModId(getIntent().getStringExtra(EXTRA_MODULE_ID));

        findViewById(R.id.ccb_group_search).setOnClickListener(this);
        ((ListView) findViewById(R.id.ccb_group_results)).setOnItemClickListener(this);

        // one loader per search list, under the list's request type
        for (RequestType type : CHOOSERS) {
            // initLoader reuses a loader that already exists under the id, so the lists are not
            // fetched again after a configuration change.
            getSupportLoaderManager().initLoader(type.ordinal(), getRequestBundle(type), this);
        }
    }

    /////////////////////////
    // Loader Callbacks
    ////

    @Override
    public Loader<RestMessage> onCreateLoader(int id, Bundle args) {
        return new CCBLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<RestMessage> loader, RestMessage message) {
        // Loaders are created under the ordinal of their request type, so the id maps back to the
        // request.
        RequestType type = RequestType.getType(loader.getId());
        GroupsRestMessage msg = (GroupsRestMessage) message;

        // Only the search and the profile opened a progress dialog.
        if (type == RequestType.GROUP_SEARCH || type == RequestType.GROUP_PROFILE) {
            closeProgressDialog();
        }

        // A missing message or response, or any errors element, is reported as a failure dialog,
        // and nothing else changes.
        if (msg == null || msg.response == null || msg.response.errors != null) {
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
        } else if (type == RequestType.GROUP_SEARCH) {
            // Missing items become an empty list, so groups is never null for onItemClick.
            groups = msg.response.items == null ? new ArrayList<SmallGroup>() : msg.response.items;
            List<String> names = new ArrayList<String>();
            for (SmallGroup group : groups) {
                names.add(group.name);
            }
            ((ListView) findViewById(R.id.ccb_group_results)).setAdapter(
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
            if (groups.isEmpty()) {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_NO_GROUPS);
            }
        } else if (type == RequestType.GROUP_PROFILE) {
            // Only the first group is shown, and a profile without groups shows nothing.
            if (msg.response.groups != null && !msg.response.groups.isEmpty()) {
                showProfile(msg.response.groups.get(0));
            }
        } else {
            List<SmallGroup> items = msg.response.items == null ? new ArrayList<SmallGroup>() : msg.response.items;
            // The items are stored before the spinner gets its adapter, so any spinner with a
            // choice has its list in choices.
            choices.put(type, items);

            // the first entry chooses no item of this list
            List<String> names = new ArrayList<String>();
            names.add(getString(R.string.ccb_group_any));
            for (SmallGroup item : items) {
                names.add(item.name);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(CHOOSER_VIEWS[type.ordinal()])).setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<RestMessage> loader) {

    }

    //////////////////////////
    // User Interface Callbacks
    ////

    @Override
    public void onClick(View view) {
        QueryDescriptor queryDescriptor = new QueryDescriptor();
        for (RequestType type : CHOOSERS) {
            int position = ((Spinner) findViewById(CHOOSER_VIEWS[type.ordinal()])).getSelectedItemPosition();
            if (position > 0) {
                // Position 0 is the any entry, and a spinner without an adapter reports -1, so
                // neither adds a criterion. Position 2 on the day spinner picks the second day
                // item, at index 1.
                queryDescriptor.map.put(type, choices.get(type).get(position - 1));
            }
        }

        Bundle bundle = getRequestBundle(RequestType.GROUP_SEARCH);
        bundle.putSerializable("QueryDescriptor", queryDescriptor);
        openProgressDialog();
        // restartLoader drops the previous search so the new descriptor is used, whereas
        // initLoader would return the old result.
        getSupportLoaderManager().restartLoader(RequestType.GROUP_SEARCH.ordinal(), bundle, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = getRequestBundle(RequestType.GROUP_PROFILE);
        // The row position indexes groups, because the rows were built from groups in order.
        bundle.putString("BundleId", groups.get(position).item_id);
        openProgressDialog();
        getSupportLoaderManager().restartLoader(RequestType.GROUP_PROFILE.ordinal(), bundle, this);
    }

    //////////////
    // Private Methods
    ////

    private Bundle getRequestBundle(RequestType type) {
        Bundle bundle = getAuthenticatedBundle(getIntent());
        bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, type.ordinal());
        return bundle;
    }

    private void showProfile(SmallGroup group) {
        StringBuilder text = new StringBuilder();
        if (group.description != null) {
            text.append(group.description).append("\n\n");
        }
        String[] labels = getResources().getStringArray(R.array.ccb_group_profile_labels);
        // The values must follow the order of the label array, which needs at least five entries.
        // A null value, such as an unknown area, drops its line.
        String[] values = {group.grouptype_name, group.area_name, group.meet_day_name, group.meet_time_name, group.owner_name};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                text.append(labels[i]).append(": ").append(values[i]).append('\n');
            }
        }

        // Trimming removes the final newline, or the blank lines when only the description is
        // present.
        new AlertDialog.Builder(this)
                .setTitle(group.name)
                .setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
