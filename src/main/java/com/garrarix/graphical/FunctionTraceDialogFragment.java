package com.garrarix.graphical;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * "Trace" dialog with Calculate and Cancel buttons. setContext must be called before show, because
 * onCreateDialog builds from c.
 */
public class FunctionTraceDialogFragment extends DialogFragment {

	private Context c;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(inflater.inflate(R.layout.funnction_trace_dialog, null));

		// The title is a literal string, unlike the button labels, which are resources.
		builder.setTitle("Trace");
		// Add action buttons
		builder.setPositiveButton(R.string.calculate, null);

		// A null listener means either button just dismisses the dialog, and nothing is called
		// back.
		builder.setNegativeButton(R.string.cancel, null);

		return builder.create();
	}

	public void setContext(Context context) {
		this.c = context;
	}

}
