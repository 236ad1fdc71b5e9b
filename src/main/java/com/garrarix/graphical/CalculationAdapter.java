/*
 * Feeds a ListView from a list of Calculation objects. getCount, getItem and getItemId read that
 * list directly, and getView fills a calculation_rows row with an item's expression and result.
 * Rows are reused through a ViewHolder kept in the view's tag, so each row is inflated and looked
 * up once.
 */
package com.garrarix.graphical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds the calculator's history to list rows, each showing a calculation and its solution. The
 * list is kept by reference, so the calculator only needs to call notifyDataSetChanged.
 */
public class CalculationAdapter extends BaseAdapter {

	/**
	 * This is the owner's own list, so positions here always match it; a null list makes every
	 * method throw a NullPointerException.
	 */
	private ArrayList<Calculation> calculationArray;
	private LayoutInflater inflater;

	// Caches a row's views so findViewById runs once per inflated row
	static class ViewHolder {
		TextView calculation, solution;
	}

	public CalculationAdapter(Context context, ArrayList<Calculation> data) {
		super();
		calculationArray = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return calculationArray.size();
	}

	@Override
	public Object getItem(int pos) {
		return calculationArray.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id comes from the Calculation itself rather than its position, so an id follows its
		// item when rows shift.
		return calculationArray.get(pos).getId();
	}

	// Creates the layout for each row/calculation
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag. attachToRoot is false because the
		// ListView adds the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calculation_rows, parent, false);
			holder = new ViewHolder();
			holder.calculation = (TextView) convertView.findViewById(R.id.tvCalculation);
			holder.solution = (TextView) convertView.findViewById(R.id.tvSolution);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, since a recycled row still shows the previous item's
		// values.
		holder.calculation.setText(calculationArray.get(position).getCalculation());
		holder.solution.setText(calculationArray.get(position).getSolution());
		return convertView;
	}
}
