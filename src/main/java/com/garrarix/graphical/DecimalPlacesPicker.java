package com.garrarix.graphical;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class DecimalPlacesPicker extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	TextView decimalPlacesDisplay, decimalsPlacesExample;
	SeekBar decimalPlacesBar;
	Context c;

	// The most places the bar offers, and the number PreferencesHelper uses until one is stored.
	private static final int MAX_DECIMAL_PLACES = 10;
	private static final int DEFAULT_DECIMAL_PLACES = 3;

	public DecimalPlacesPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		c = context;

		// The base class does not persist this preference; onDialogClosed stores the int itself.
		setPersistent(false);

		setDialogLayoutResource(R.layout.decimal_places_picker);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		initialiseLayout(view);
	}

	// Views from the dialog layout can only be reached once it is inflated, here in onBindDialogView.
	private void initialiseLayout(View view) {
		decimalPlacesDisplay = (TextView) view.findViewById(R.id.tvDecimalPlaces);
		decimalsPlacesExample = (TextView) view.findViewById(R.id.tvDecimalPlacesExample);
		decimalPlacesBar = (SeekBar) view.findViewById(R.id.sbDecimalPlaces);
		decimalPlacesBar.setMax(MAX_DECIMAL_PLACES);
		decimalPlacesBar.setOnSeekBarChangeListener(this);
		decimalPlacesBar.setProgress(getSharedPreferences().getInt(getKey(), DEFAULT_DECIMAL_PLACES));
		showDecimalPlaces(decimalPlacesBar.getProgress());
	}

	// Shows the number of places and pi rounded to them.
	private void showDecimalPlaces(int places) {
		decimalPlacesDisplay.setText(String.valueOf(places));
		decimalsPlacesExample.setText(String.format("%." + places + "f", Math.PI));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Only OK stores the new number; Cancel keeps the old one.
		if (positiveResult) {
			getSharedPreferences().edit().putInt(getKey(), decimalPlacesBar.getProgress()).commit();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		showDecimalPlaces(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
