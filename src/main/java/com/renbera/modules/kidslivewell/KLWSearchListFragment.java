/*
 * Inflates the search list layout without a parent; KLWSearchActivity later looks up its
 * restaurant_list view and sets the adapter on it.
 */
package com.renbera.modules.kidslivewell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbera.general.R;

public class KLWSearchListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.klw_searchlist, null);

        return view;
    }

}
