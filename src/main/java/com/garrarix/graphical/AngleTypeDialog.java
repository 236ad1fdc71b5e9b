/*
 * Builds a dialog that lists the entries of the angles array under the angle-measure title;
 * tapping an entry only writes its position to the debug log.
 */
package com.garrarix.graphical;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class AngleTypeDialog extends DialogFragment {
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

	    // getActivity() supplies the builder's context, so this runs only after the fragment is
	    // attached to an activity.
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    builder.setTitle(getString(R.string.dialog_angle_measure))
	    		.setItems(R.array.angles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						// position is the zero-based index of the tapped entry in R.array.angles.
						Log.d("Angle Dialog", position + " tapped");
						
					}	    			
	    });

	    return builder.create();
	}
}
