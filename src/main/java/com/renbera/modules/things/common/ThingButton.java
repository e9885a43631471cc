/*
 * Builds a compound button by inflating the thing_button layout into this LinearLayout, and lets
 * callers change its label text and icon afterwards. Both setters look up child views by id inside
 * the inflated layout, so they work only after the constructor has added it.
 */
package com.renbera.modules.things.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbera.general.R;

public class ThingButton extends LinearLayout {


    /*
        CONSTRUCTORS
     */
    public ThingButton(Context context, ViewGroup parentContainer){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
           (Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false the parent supplies only layout params; the inflated view is
        // added to this LinearLayout, not to parentContainer.
        View layout = inflater.inflate(R.layout.thing_button, parentContainer, false);
        addView(layout);
    }



    /*
        MISC HELPERS
     */
    public void setLabelText(String newLabelText){
        /* Set the context label */
        TextView labelTextView = (TextView) findViewById(R.id.thing_button_text_context);
        labelTextView.setText(newLabelText);
    }

    public void setIconViaResource(int resource){
        /* Set the icon with a designated resource (ie: R.drawable.name) */
        ImageView iconImageView = (ImageView) findViewById(R.id.thing_button_icon);
        iconImageView.setImageResource(resource);
    }

}
