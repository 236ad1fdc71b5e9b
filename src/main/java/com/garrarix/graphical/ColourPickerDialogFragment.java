package com.garrarix.graphical;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * Dialog with eight colour buttons and a five-step saturation bar. The choice is kept as
 * colourArray {hue row, saturation step} and is sent to the host activity on OK. setContext and
 * setColourArray must be called before show, because onCreateDialog reads c and colourArray
 * directly.
 */
public class ColourPickerDialogFragment extends DialogFragment implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	// ArrayList of the imagebuttons which display each colour
	ArrayList<ImageButton> colourImageButtons = new ArrayList<ImageButton>(8);
	// Drawables to be displayed on the imagebuttons
	Drawable redBack, orangeBack, yellowBack, greenBack, blueBack, violetBack,
			blackBack, whiteBack;
	// Holds the values of the hue, saturation and value for each colour e.g.
	// the colour red
	float[] hsv = new float[3];

	/**
	 * colours below is filled in by its field initialiser, which runs in declaration order, so
	 * graphColours must stay declared above it.
	 */
	GraphColours graphColours = new GraphColours();

	// Holds hue, saturation and value for each colour
	float[][][] colours = graphColours.getColours();

	// Colour seek bar
	SeekBar saturationBar;
	// The position of the function that is currently being edited
	int position;
	// Context of the activity
	Context c;
	// Int array holding the position of the selected hue and the saturation
	// seek bar
	int[] colourArray;
	// All the colours of the equations that the user can select
	ImageButton red, orange, yellow, green, blue, violet, black, white;

	// Interface for passing data between the dialog fragment and the activity
	// that creates it
	public interface ColourPickerDialogListener {
		public void onDialogPositiveClick(int position, int colourArray[]);
	}

	// Use this instance of the interface to deliver action events
	ColourPickerDialogListener mListener;

	/**
	 * Only the host activity is ever stored as the listener. Whoever creates this dialog, the
	 * result goes to that activity, and attaching fails unless the activity implements
	 * ColourPickerDialogListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the activity implements the callback interface
		try {
			// Instantiate the ColourPickerDialogListener so we can send events
			// to the host
			mListener = (ColourPickerDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement ColourPickerDialogListener");
		}
	}

	/**
	 * The builder and inflater are built from c, set through setContext, or from the attached
	 * activity when the system recreates the dialog, which also brings back the colour and position.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (c == null) c = getActivity();
		if (savedInstanceState != null) {
			colourArray = savedInstanceState.getIntArray("colourArray");
			position = savedInstanceState.getInt("position");
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.colour_picker, null);

		// colourArray needs at least two entries here. Index 0 picks the highlighted button and
		// index 1 sets where the seek bar starts.
		initialiseLayout(view, getColourArray());

		builder.setTitle(R.string.colour_picker).setView(view);
		// Add action buttons
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// This sends the latest array stored by onClick or onProgressChanged. Both
						// replace colourArray with a new array, so the array handed in by
						// setColourArray is never changed.
						mListener.onDialogPositiveClick(position,
								getColourArray());
					}
				});

		// Cancel only dismisses the dialog, and the listener is not called.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray("colourArray", colourArray);
		outState.putInt("position", position);
	}

	// Get the integer array that holds the hue and saturation of the selected
	// equation colour
	public int[] getColourArray() {
		return colourArray;
	}

	// Set the integer array that holds the hue and saturation of the selected
	// equation colour
	public void setColourArray(int[] colourArray) {
		this.colourArray = colourArray;
	}

	/**
	 * This clears every button, then highlights the one whose index equals colourArray[0]. A hue
	 * outside 0 to 7 leaves all buttons clear. The case numbers must match the order of
	 * colourImageButtons and the rows of colours.
	 */
	private void displaySelectedColour() {
		// Make all of the buttons transparent
		for (int i = 0; i < colourImageButtons.size(); i++) {
			colourImageButtons.get(i).setBackgroundColor(Color.TRANSPARENT);
		}
		// Get the hue of the currently selected colour
		int hue = colourArray[0];
		// Make the currently selected colour's button highlighted
		int highlightedColour = Color.parseColor("#85D3EF");
		switch (hue) {
		case 0:
			red.setBackgroundColor(highlightedColour);
			break;
		case 1:
			orange.setBackgroundColor(highlightedColour);
			break;
		case 2:
			yellow.setBackgroundColor(highlightedColour);
			break;
		case 3:
			green.setBackgroundColor(highlightedColour);
			break;
		case 4:
			blue.setBackgroundColor(highlightedColour);
			break;
		case 5:
			violet.setBackgroundColor(highlightedColour);
			break;
		case 6:
			black.setBackgroundColor(highlightedColour);
			break;
		case 7:
			white.setBackgroundColor(highlightedColour);
			break;
		}
	}

	public void setContext(Context c) {
		this.c = c;
	}

	// Set the position of the function that is being edited
	public void setPosition(int i) {
		position = i;
	}

	// Create the listeners, colour objects, etc
	private void initialiseLayout(View v, int[] colourArray) {
		// Initialise the colour imagebuttons
		red = (ImageButton) v.findViewById(R.id.btRed);
		orange = (ImageButton) v.findViewById(R.id.btOrange);
		yellow = (ImageButton) v.findViewById(R.id.btYellow);
		green = (ImageButton) v.findViewById(R.id.btGreen);
		blue = (ImageButton) v.findViewById(R.id.btBlue);
		violet = (ImageButton) v.findViewById(R.id.btViolet);
		black = (ImageButton) v.findViewById(R.id.btBlack);
		white = (ImageButton) v.findViewById(R.id.btWhite);

		// Initialise the colour drawables
		redBack = c.getResources().getDrawable(R.drawable.rounded_rectangle);
		orangeBack = c.getResources()
				.getDrawable(R.drawable.rounded_rectangle);
		yellowBack = c.getResources()
				.getDrawable(R.drawable.rounded_rectangle);
		greenBack = c.getResources().getDrawable(R.drawable.rounded_rectangle);
		blueBack = c.getResources().getDrawable(R.drawable.rounded_rectangle);
		violetBack = c.getResources()
				.getDrawable(R.drawable.rounded_rectangle);
		blackBack = c.getResources().getDrawable(R.drawable.rounded_rectangle);
		whiteBack = c.getResources().getDrawable(R.drawable.rounded_rectangle);

		setColourArray(colourArray);

		// The order these are added in, red to white, gives the hue indices 0 to 7 used by
		// displaySelectedColour, onClick and setColours.
		colourImageButtons.add(red);
		colourImageButtons.add(orange);
		colourImageButtons.add(yellow);
		colourImageButtons.add(green);
		colourImageButtons.add(blue);
		colourImageButtons.add(violet);
		colourImageButtons.add(black);
		colourImageButtons.add(white);

		// This must come after setColourArray and after the list is filled, because it reads both.
		displaySelectedColour();

		red.setOnClickListener(this);
		orange.setOnClickListener(this);
		yellow.setOnClickListener(this);
		green.setOnClickListener(this);
		blue.setOnClickListener(this);
		violet.setOnClickListener(this);
		black.setOnClickListener(this);
		white.setOnClickListener(this);

		// Initialise the Seekbar
		saturationBar = (SeekBar) v.findViewById(R.id.sbSaturation);
		// The listener is attached before setProgress below, so a starting step other than 0
		// already calls onProgressChanged. That path needs the drawables loaded above.
		saturationBar.setOnSeekBarChangeListener(this);

		// A max of 4 gives saturation steps 0 to 4. getHSV indexes each colour row by this
		// progress, so every row of colours needs at least five hsv triples.
		saturationBar.setMax(4);
		saturationBar.incrementProgressBy(1);
		// Set the starting progress of the seek bar
		saturationBar.setProgress(colourArray[1]);

		// Set the colours of the equation colour selection to their values
		setColours();
	}

	// Set the images and filters to the correct colours
	public void setColours() {
		// Each button is tinted with its row's triple at the current saturation step. MULTIPLY
		// multiplies the rounded rectangle's pixels by that colour. For example, with progress 2
		// the red button uses colours[0][2].
		hsv = getHSV(colours[0]);
		redBack.setColorFilter(new PorterDuffColorFilter(Color.HSVToColor(hsv),
				PorterDuff.Mode.MULTIPLY));
		red.setImageDrawable(redBack);

		hsv = getHSV(colours[1]);
		orangeBack.setColorFilter(new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		orange.setImageDrawable(orangeBack);

		hsv = getHSV(colours[2]);
		yellowBack.setColorFilter(new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		yellow.setImageDrawable(yellowBack);

		hsv = getHSV(colours[3]);
		greenBack.setColorFilter(new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		green.setImageDrawable(greenBack);

		hsv = getHSV(colours[4]);
		blueBack.setColorFilter(new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		blue.setImageDrawable(blueBack);

		hsv = getHSV(colours[5]);
		violetBack.setColorFilter(new PorterDuffColorFilter(Color
				.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		violet.setImageDrawable(violetBack);

		hsv = getHSV(colours[6]);
		blackBack.setColorFilter(new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		black.setImageDrawable(blackBack);

		hsv = getHSV(colours[7]);
		whiteBack.setColorFilter(new PorterDuffColorFilter(
				Color.HSVToColor(hsv), PorterDuff.Mode.MULTIPLY));
		white.setImageDrawable(whiteBack);
	}

	/**
	 * The index comes from the bar's progress, so saturationBar must be set up before this is
	 * called.
	 */
	private float[] getHSV(float[][] hsvColour) {
		// Returns the array containing hue, saturation and value
		return hsvColour[saturationBar.getProgress()];
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// All eight tints are redrawn at the new step, and then the hue is kept while the
		// saturation is replaced.
		setColours();

		// Save the value of the hue and saturation of the currently selected
		// equation colour
		setColourArray(new int[] { colourArray[0], progress });
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * A button press keeps the current saturation step and swaps only the hue index, e.g. violet
	 * at step 3 gives {5, 3}. An unknown id leaves colourArray as it is, but the highlight is
	 * still redrawn.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.btRed) {
			setColourArray(new int[] { 0, saturationBar.getProgress() });
		} else if (id == R.id.btOrange) {
			setColourArray(new int[] { 1, saturationBar.getProgress() });
		} else if (id == R.id.btYellow) {
			setColourArray(new int[] { 2, saturationBar.getProgress() });
		} else if (id == R.id.btGreen) {
			setColourArray(new int[] { 3, saturationBar.getProgress() });
		} else if (id == R.id.btBlue) {
			setColourArray(new int[] { 4, saturationBar.getProgress() });
		} else if (id == R.id.btViolet) {
			setColourArray(new int[] { 5, saturationBar.getProgress() });
		} else if (id == R.id.btBlack) {
			setColourArray(new int[] { 6, saturationBar.getProgress() });
		} else if (id == R.id.btWhite) {
			setColourArray(new int[] { 7, saturationBar.getProgress() });
		}

		displaySelectedColour();

	}

}
