package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay (not app code): a set of pins. The
 * subclass says how many there are and makes each; populate() takes them in. Each pin is drawn
 * with its own marker or the default one at its point, and a tap on the map that falls on a pin's
 * marker goes to onTap(index), the topmost pin first. No shadows are drawn.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Gives the drawable bounds that put its bottom centre on the pin's point. */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        int width = balloon.getIntrinsicWidth();
        balloon.setBounds(-width / 2, -balloon.getIntrinsicHeight(), width - width / 2, 0);
        return balloon;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Takes in the subclass's items again; call it after they change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    /** A tap on the pin of this index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = new Point();
        Point pin = new Point();
        mapView.getProjection().toPixels(p, tap);
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), pin);
            Rect bounds = new Rect(markerOf(items.get(i)).getBounds());
            bounds.offset(pin.x, pin.y);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point pin = new Point();
        // Drawn in index order. The add-on draws by latitude, so southern pins come in front.
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), pin);
            canvas.save();
            canvas.translate(pin.x, pin.y);
            markerOf(item).draw(canvas);
            canvas.restore();
        }
    }

    private Drawable markerOf(Item item) {
        return item.marker != null ? item.marker : defaultMarker;
    }
}
