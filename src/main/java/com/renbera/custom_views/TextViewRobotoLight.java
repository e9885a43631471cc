/*
 * Loads the Roboto-Light font file from the app's assets when the view is inflated from XML and
 * applies it to this view. If loading fails, the error is logged and the default typeface stays.
 */
package com.renbera.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/*
* Custom TextView displays to use Roboto-Light font family from assets
*/
public class TextViewRobotoLight extends TextView {

    public TextViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, this, "fonts/Roboto-Light.ttf");
    }

    private static void setFont(Context context, TextView txt, String font) {
        if (txt != null) {
            try {
                // Anything thrown while loading or applying the font is caught below, so building
                // the view never fails because of the font.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
                txt.setTypeface(typeface);
            }
            catch (Exception e) {
                Log.e("font",e.getMessage());
            }
        }
    }
}
