/*
 * Shows the swipe hint layout as a title-less DialogFragment using the full platform Theme, closed
 * by a close image. onCreate sets the style, onCreateDialog removes the title bar, and
 * onCreateView inflates the layout, clears the window background and hooks the close image to
 * dismiss. Dismissal only runs the base class behavior, so no caller is told.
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

public class SwipeDialog extends DialogFragment {
	// ===========================================================
	// New Instance
	// ===========================================================

	public static SwipeDialog newInstance() {
		SwipeDialog fragment = new SwipeDialog();
		return fragment;
	}

	// ===========================================================
	// Lifecycle methods
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full Theme instead of a dialog theme makes the hint fill the screen.
		setStyle(STYLE_NORMAL, android.R.style.Theme);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Must come before any content is set, so it is done right after the base dialog is built.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_swipe, container, false);
		// Transparent so only the inflated layout is visible, without the default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView closeImageView = (ImageView) v.findViewById(R.id.dialog_swipe_close_btn);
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
		// Nothing beyond the base class runs here; no listener hears about the dismissal.
		super.onDismiss(dialogInterface);

	}
}
