/*
 * Turns one dish into nine labelled nutrition rows and shows them as a list with banded background
 * colours. setData builds the label and value pairs, formatting each numeric string to one decimal
 * place and appending a unit where one applies. getView then places each pair in its own row.
 */
package com.renbera.modules.kidslivewell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWDish;

import java.util.ArrayList;
import java.util.List;

public class KLWNutritionAdapter extends BaseAdapter {

	private List<NutritionFact> facts = null;
	private Context context;
	private LayoutInflater inflater;
	private Boolean isEnabled = true;
	
	
	public KLWNutritionAdapter(Context context) { 

		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setData(KLWDish dish) {
		// Each call replaces the whole list, so rows from a previously shown dish are dropped.
		facts = new ArrayList<NutritionFact>();
		
		// The order of these rows is the display order, and it drives the colour banding in
		// getView.
		facts.add(new NutritionFact("cals", formatStr(dish.calories)));
		facts.add(new NutritionFact("fat cals", formatStr(dish.caloriesFromFat) + " g"));
		facts.add(new NutritionFact("trans fat", formatStr(dish.transFat) + " g"));
		facts.add(new NutritionFact("carbs", formatStr(dish.carbs) + " g"));
		facts.add(new NutritionFact("fat", formatStr(dish.fat) + " g"));
		facts.add(new NutritionFact("fiber", formatStr(dish.fiber) + " g"));
		facts.add(new NutritionFact("protein", formatStr(dish.protein) + " g"));
		facts.add(new NutritionFact("sodium", formatStr(dish.sodium) + " mg"));
		facts.add(new NutritionFact("sugar", formatStr(dish.sugar) + " g"));
	}
	
	public String formatStr(String str){
		// The string is parsed as a double, so a null value throws NullPointerException and
		// non-numeric text throws NumberFormatException. For example, "12.345" becomes "12.3". The
		// decimal separator follows the default locale.
		return String.format("%.1f", new Double(str));
	}
	
	
	@Override
	public int getCount() {

		return facts == null ? 0 : facts.size();
		
	}

	@Override
	public Object getItem(int position) {

		return (facts == null || facts.get(position) == null) ? null : facts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
					
		// A fresh row is inflated for each position. The colour test below pairs rows: position 5
		// gives 5/2 = 2, which is even, so it is blue like position 4, while positions 2 and 3
		// give 1 and are green.
		View v = inflater.inflate(R.layout.klw_nutrition_facts_listitem, parent, false);
		
		((TextView)v.findViewById(R.id.fact_name)).setText(facts.get(position).name);
		((TextView)v.findViewById(R.id.fact_value)).setText(facts.get(position).value);
        
		/*every two nutrients should have an alternate color to enhance readability.  This catches the condition*/
		if((position/2)%2 == 0) v.findViewById(R.id.nutrient).setBackgroundColor(context.getResources().getColor(R.color.klw_nutrients_blue));
		else v.findViewById(R.id.nutrient).setBackgroundColor(context.getResources().getColor(R.color.klw_nutrients_green));
		
		return v;
		
	}

	/*private internal helper class to hold info about nutritional facts*/
	private class NutritionFact {
		
		/**
		 * Both fields hold finished display strings, with the unit already included in the value.
		 */
		public String name = "";
		public String value = "";

		public NutritionFact(String name, String value){
			this.name = name;
			this.value = value;
		}
	}
}
