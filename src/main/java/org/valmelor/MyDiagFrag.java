package org.valmelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

//
// Confirmation dialog for deleting a geotag
//
public class MyDiagFrag extends DialogFragment {

	public String DB_NAME="cashdb";
	
	public static String s;

	
	public static long lid;	
	public static int ckin;	

	String deleteid;

	
	public String TBL_NAME="cashtb";

	/**
	 * The id goes into the arguments bundle, not a field, so it survives the fragment being
	 * recreated.
	 */
	public static MyDiagFrag newInstance(String sid) {
		MyDiagFrag mdf = new MyDiagFrag();

		Bundle args = new Bundle();
		args.putString("delid", sid);
		mdf.setArguments(args);

		return mdf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		// getArguments() is non-null only when the fragment was made with newInstance.
		final String did=getArguments().getString("delid");
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Forever?");
		builder.setTitle("Deleting this geotag.");
		
		// The cast requires the host activity to be DeleteScreen; any other host throws
		// ClassCastException on Yes.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Send the positive button event back to the host activity
                ((DeleteScreen)getActivity()).yesClick(did);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		
		
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
