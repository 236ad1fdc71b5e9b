package com.garrarix.graphical;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

// A dialog to let the user select one out of multiple functions.
public class GraphSelectDialog extends DialogFragment implements DialogInterface.OnClickListener{

	Context context;
	CharSequence[] functions;

	GraphSelectListener listener;

	public interface GraphSelectListener{
		public void onSelectGraph(int indexOfGraph);
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState){
		// The caller must put a "functions" CharSequence array in the arguments; positions in it
		// are the indexes reported to the listener.
		functions = getArguments().getCharSequenceArray("functions");
		// setContext is called before the dialog is shown; a dialog the system recreates uses its
		// activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context != null ? context : getActivity());
		builder.setTitle("Select function");
		builder.setItems(functions, this);
		return builder.create();
	}

	public void setContext(final Context newContext){
		this.context = newContext;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement GraphSelectListener, otherwise attaching fails with
			// this message.
			listener = (GraphSelectListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement GraphSelectListener");
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which){
		listener.onSelectGraph(which);
	}

	// Reset the calculation mode if the activity is cancelled.
	@Override
	public void onCancel(final DialogInterface dialog){
		Log.d("Graph Select Dialog", "Cancelled");
		// calculationMode is static, so this reset applies to every GraphingActivity.
		GraphingActivity.calculationMode = GraphingActivity.CalculationMode.CALCULATION_MODE_NONE;

		super.onDismiss(dialog);
		super.onCancel(dialog);
	}


}
