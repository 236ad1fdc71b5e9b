package com.garrarix.graphical;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class DecimalPlacesPicker extends DialogPreference {

	TextView decimalPlacesDisplay, decimalsPlacesExample;
	SeekBar decimalPlacesBar;
	Context c;

	public DecimalPlacesPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		c = context;

		// The preference does not store its value in SharedPreferences itself.
		setPersistent(false);

		setDialogLayoutResource(R.layout.decimal_places_picker);
		
		// This runs from the constructor, before the dialog layout is inflated. Views from that
		// layout can only be reached in onBindDialogView.
		initialiseLayout();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

	}

	private void initialiseLayout() {
		
	}
}
