package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' MapFragment (not app code): a platform Fragment whose view is the
 * stand-in GoogleMap's plain view. getMapAsync hands the map to the callback on the main thread
 * once the fragment's view exists.
 */
public class MapFragment extends Fragment {

    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        deliver();
        return map.view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here, unlike Play services, which throws IllegalStateException when
        // called off it.
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null) {
            return;
        }
        for (final OnMapReadyCallback callback : waiting) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        waiting.clear();
    }
}
