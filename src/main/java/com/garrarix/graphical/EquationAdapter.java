package com.garrarix.graphical;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds equationArray to list rows made of a checkbox, a "yN = " label, the infix text and a
 * tinted colour button. The colour picker reports to the activity it is attached to, so that
 * activity must implement ColourPickerDialogListener too.
 */
public class EquationAdapter extends BaseAdapter implements
		ColourPickerDialogFragment.ColourPickerDialogListener {

	// The data structure that will hold all the created equations
	public static ArrayList<Equation> equationArray;

	// Initial capacity of the selection list
	private final int initialCapacity = 8;
	// A list of booleans which signify whether an equation in the functions
	// table is checked or not
	private SparseBooleanArray selection = new SparseBooleanArray(
			initialCapacity);

	private LayoutInflater inflater;
	private FragmentManager fragmentMan;
	// Database functions will be used inside the adapter
	private FunctionsDBAdapter db;

	private Context c;

	/**
	 * Caches a row's views so findViewById runs once per inflated row rather than on every bind.
	 */
	static class ViewHolder {
		ImageButton colour;
		CheckBox drawEquation;
		TextView equationNumber, equation;
	}

	/**
	 * data is stored by reference in the static equationArray. The most recently built adapter
	 * therefore decides the list every instance reads. functionsDBAdapter is used on each checkbox
	 * click, so it must not be null.
	 */
	public EquationAdapter(Context context, ArrayList<Equation> data,
			FragmentManager fragmentManager, FunctionsDBAdapter functionsDBAdapter) {

		super();

		// Initialise the equation arraylist
		equationArray = data;

		// Initialise the layout inflater used to inflate row views
		inflater = LayoutInflater.from(context);

		// Initialise fragment manager to be used inside the adapter
		fragmentMan = fragmentManager;

		// Context is the activity in which the adapter is used
		c = context;

		// Initialise the database handler
		db = functionsDBAdapter;
	}

	@Override
	public int getCount() {
		return equationArray.size();
	}

	@Override
	public Object getItem(int pos) {
		// This returns the position itself, boxed, not the Equation at that position.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// These are database row ids. An Equation whose id was never set with setId returns 0.
		return equationArray.get(pos).getId();
	}

	// Creates the layout for each row/equation
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// If no previously inflated view is given, fetch a new one
		if (convertView == null) {
			// Get the layout from the xml file
			convertView = inflater.inflate(R.layout.equation_rows, null);

			// Used to reduce the number of times findviewbyid needs to be
			// called
			holder = new ViewHolder();

			// Initialise elements of the view that can be edited
			holder.drawEquation = (CheckBox) convertView
					.findViewById(R.id.cbDrawEquation);
			holder.equationNumber = (TextView) convertView
					.findViewById(R.id.tvEquationNumber);
			holder.equation = (TextView) convertView
					.findViewById(R.id.tvEquation);
			holder.colour = (ImageButton) convertView
					.findViewById(R.id.btColour);

			// Set this as the wrapper object
			convertView.setTag(holder);
		} else {
			// if the view was able to be recycled then get the holder object
			holder = (ViewHolder) convertView.getTag();
		}

		// Inflate the view, displaying current equations
		holder.drawEquation.setChecked(equationArray.get(position).getChecked());
		// Labels are 1-based, so position 0 shows "y1 = ".
		holder.equationNumber.setText("y" + (position + 1) + " = ");
		holder.equation.setText(equationArray.get(position).getInfix());

		// Checkbox listener
		holder.drawEquation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Check if the box is checked
				CheckBox checkBox = (CheckBox) v;

				// Save which equations will be drawn to the list
				equationArray.get(position).setChecked(checkBox.isChecked());

				// Update the equation setup in the database
				db.open();
				// Each tick is written to the database straight away, opening and closing it
				// around this one update.
				db.updateFunction(equationArray.get(position));
				db.close();

			}
		});

		// Set the appropriate drawable colour for the imagebutton
		// Initialise the colour drawable
		Drawable back = c.getResources().getDrawable(
				R.drawable.rounded_rectangle);

		// A new drawable is loaded on every bind, so tinting one row does not change the others.
		back.setColorFilter(new PorterDuffColorFilter(equationArray.get(
				position).getHSVColour(), PorterDuff.Mode.MULTIPLY));
		holder.colour.setImageDrawable(back);

		// Ensure that the list item is clickable rather than the content of the
		// list item
		holder.drawEquation.setFocusable(false);
		// Without this, the focusable checkbox and button would stop the ListView from receiving
		// clicks on the row.
		holder.colour.setFocusable(false);

		// Listeners are replaced on every bind. A recycled row's buttons therefore use the final
		// position captured for the row now shown.
		holder.colour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show colour picker dialog box to change equation colour
				showColourPicker(position);
			}
		});

		return convertView;
	}

	/**
	 * selection is keyed by list position and is separate from each Equation's checked flag.
	 * Positions never set read as false.
	 */
	public void setNewSelection(int position, boolean value) {
		selection.put(position, value);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		Boolean result = selection.get(position);
		return result == null ? false : result;
	}

	public void removeSelection(int position) {
		selection.delete(position);
		notifyDataSetChanged();
	}

	/**
	 * A new map replaces the old one instead of deleting entries.
	 */
	public void clearSelection() {
		selection = new SparseBooleanArray(initialCapacity);
		notifyDataSetChanged();
	}

	/**
	 * Context, position and colour are set before show because the dialog's onCreateDialog reads
	 * them. The colour array passed is the equation's own instance.
	 */
	private void showColourPicker(int i) {
		ColourPickerDialogFragment colourPicker = new ColourPickerDialogFragment();
		// Activity passes its context
		colourPicker.setContext(c);
		// The position in the array of the function being edited is passed
		colourPicker.setPosition(i);
		// The current graph colour is passed
		colourPicker.setColourArray(equationArray.get(i).getColourArray());
		colourPicker.show(fragmentMan, "dialog");
	}

	@Override
	public void onDialogPositiveClick(int position, int[] colourArray) {

	}

}
