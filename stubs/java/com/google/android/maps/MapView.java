package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's MapView (not app code; the add-on and its map tiles are
 * not had here): a view of a Web Mercator world (256 dp tiles) at a centre and a whole zoom level,
 * 1 to 21, with no tiles drawn. It keeps its overlays and draws them, pans when dragged, passes a
 * tap on the map to the overlays (topmost first) as a point, and places child views given
 * MapView.LayoutParams at their point on the map.
 */
public class MapView extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public final GeoPoint point;
        public final int x;
        public final int y;
        public final int alignment;

        /** A child at this point of the map, moved by x, y pixels, its alignment (a Gravity) there. */
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final int touchSlop;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = MIN_ZOOM;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        // Any context works here; the add-on's MapView throws IllegalArgumentException outside a
        // MapActivity.
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /** The stand-in shows no zoom buttons; zooming goes through the MapController. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** Moves the map, redraws it and places its children again. */
    void moveTo(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point at = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                projection.toPixels(params.point, at);
                at.offset(params.x, params.y);
                int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                at.offset(horizontal == Gravity.CENTER_HORIZONTAL ? -width / 2 : horizontal == Gravity.RIGHT ? -width : 0,
                        vertical == Gravity.CENTER_VERTICAL ? -height / 2 : vertical == Gravity.BOTTOM ? -height : 0);
            } else {
                at.set(0, 0);
            }
            child.layout(at.x, at.y, at.x + width, at.y + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drags and single taps are handled; no pinch, fling or double-tap zoom as in the
        // add-on.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                if (dragged) {
                    moveTo(projection.fromPixels((int) (getWidth() / 2 + lastX - event.getX()),
                            (int) (getHeight() / 2 + lastY - event.getY())), zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(tapped, this)) {
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
