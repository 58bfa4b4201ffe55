package com.mobile.msb.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * This class is used for the basic implementation of the progress dialog
 * fragment.
 */
@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {

	// ///////////// Local Members /////////////////////
	public String message;

	// ///////////// Constructors /////////////////////
	// The system recreates a shown dialog through this one, after a rotation or a restore.
	public ProgressDialogFragment() {
	}

	public ProgressDialogFragment(String message) {
		this.message = message;
	}

	// ///////////// Override Methods /////////////////////
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		// With setCancelable(false) and the key listener below, the back key is consumed rather
		// than closing the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogKeyListener(this));
		return progressDialog;
	}
}
