/*
 * Shows a full-screen coach overlay as a DialogFragment and tells the fragment that opened it when
 * the overlay goes away. onCreate reads the target fragment and casts it to SimpleDialogListener,
 * onCreateDialog drops the title bar, and onCreateView inflates the layout on a transparent window
 * and wires the close image to dismiss. onDismiss then calls onCoachDialogDismiss on that
 * listener.
 */
package com.welredex.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.welredex.android.R;

public class CoachScreenDialog extends DialogFragment {
	// ===========================================================
	// Fields
	// ===========================================================

	private SimpleDialogListener mListener;

	/**
	 * Callback the target fragment must implement to learn that the coach overlay was dismissed.
	 */
	public interface SimpleDialogListener {
		void onCoachDialogDismiss();
	}

	// ===========================================================
	// New Instance
	// ===========================================================

	public static CoachScreenDialog newInstance() {
		CoachScreenDialog fragment = new CoachScreenDialog();
		return fragment;
	}

	// ===========================================================
	// Lifecycle methods
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the platform's full Theme rather than a dialog theme, so the overlay covers the
		// screen.
		setStyle(STYLE_NORMAL, android.R.style.Theme);
		try {
			// With no target fragment the cast yields null without throwing, and onDismiss then
			// skips the callback.
			mListener = (SimpleDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			// Rethrows with the target's name and the required interface so the crash message says
			// what is missing.
			throw new ClassCastException(getTargetFragment().toString() + " must implement " + SimpleDialogListener.class.getName());
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before content is set, which is why it happens on
		// the freshly built dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_couchscreen, container, false);
		// A transparent background lets the layout's own artwork show instead of the default
		// dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView closeImageView = (ImageView) v.findViewById(R.id.dialog_couchscreen_close_btn);
		closeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		// Runs after super.onDismiss on every way the dialog closes, not only the close button.
		if (mListener != null) {
			mListener.onCoachDialogDismiss();
		}
	}
}
