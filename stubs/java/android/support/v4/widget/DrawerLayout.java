package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout (not app code; the served support-v4 r7 has
 * none): the first child is the content; a child with a horizontal layout_gravity (start/left or
 * end/right) is a drawer, hidden until it is opened, then shown over the content. Opening and
 * closing are immediate and reported to the DrawerListener. A drawer locked closed stays closed
 * for the user (the home button's toggle); the app's own openDrawer still opens it.
 */
public class DrawerLayout extends FrameLayout {

    /**
     * Only open and close; the support library's listener also has onDrawerSlide and
     * onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private DrawerListener listener;
    private int lockMode;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0) {
            child.setVisibility(View.GONE);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer.getVisibility() != View.VISIBLE) {
            drawer.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer.getVisibility() == View.VISIBLE) {
            drawer.setVisibility(View.GONE);
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /** Sets the lock mode of every drawer; locked closed closes them. */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            for (int i = 0; i < getChildCount(); i++) {
                int side = drawerGravity(getChildAt(i));
                if (side != 0) {
                    closeDrawer(side);
                }
            }
        }
    }

    /**
     * Ignores gravity: one lock mode serves every drawer, where the support library keeps one per
     * side.
     */
    public int getDrawerLockMode(int gravity) {
        return lockMode;
    }

    public boolean isDrawerOpen(int gravity) {
        return findDrawer(gravity).getVisibility() == View.VISIBLE;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(side));
    }

    /** The absolute side of a drawer child, or 0 for the content. */
    private int drawerGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
