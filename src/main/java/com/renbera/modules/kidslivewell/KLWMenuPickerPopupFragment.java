/*
 * Dialog that lists dishes and returns the picked one to its host activity. The adapter is
 * supplied beforehand through setAdapter. getDialogView links that adapter back to this dialog, so
 * a row tap calls showItem, which passes the dish to KLWRestaurantDetailsActivity.showDish and
 * closes the dialog.
 */
package com.renbera.modules.kidslivewell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWDish;

public class KLWMenuPickerPopupFragment extends DialogFragment {
	
	public static final String TAG = KLWMenuPickerPopupFragment.class.getName();

	private KLWDish selectedDish = null;
	private KLWDishesAdapter mAdapter = null;
	
	public KLWMenuPickerPopupFragment(){
		
	}
	
	public static KLWMenuPickerPopupFragment newInstance() {
	    return new KLWMenuPickerPopupFragment();
	}

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setView(getDialogView())
            .setTitle("Choose Dish:")
            .create();
    }

    private View getDialogView() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.klw_menupicker_fragment, null, false);     
		
		/*a dialog recreated by the system, or opened before the dishes are loaded, lists no dishes*/
		if (mAdapter == null) mAdapter = new KLWDishesAdapter(getActivity());

		/*let the adapter report picked dishes back to this dialog*/
		mAdapter.setDialogFragment(this);

		((ListView)v.findViewById(R.id.menu_picker)).setAdapter(mAdapter);
    
		return v;
    }
    
    /**
     * Must be called before the dialog view is built; a later call does not change a list that is
     * already showing.
     */
    public void setAdapter(KLWDishesAdapter mAdapter){
    	this.mAdapter = mAdapter;
    }

	/**
	 * The host activity must be a KLWRestaurantDetailsActivity, or this cast throws
	 * ClassCastException.
	 */
	public void showItem(KLWDish dish) {
		((KLWRestaurantDetailsActivity)getActivity()).showDish(dish);
		dismiss();
	}

}
