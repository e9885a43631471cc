package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Play services' SupportMapFragment (not app code): a support-library Fragment whose
 * view is the stand-in GoogleMap's plain view. getMap gives the map once that view exists, and
 * null before, as Play services' getMap did.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        return map.view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
