/*
 * Subclasses supply send. A tap on the send button trims the text, shows a progress dialog that
 * cannot be cancelled, and calls send. The subclass's callback then calls onSent, which finishes
 * with RESULT_OK, or onSendFailed, which keeps the screen open for another try. mProgressDialog
 * also serves as the in-flight flag.
 */
package com.welredex.android.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.welredex.android.R;

/**
 * A text box with a send action, shared by the post, comment and tweet screens. Empty text is not
 * sent; while sending, a progress dialog shows. A failure leaves the text in place.
 */
public abstract class ComposeActivity extends ActionBarActivity {

	/**
	 * Non-null exactly while a send is in flight; hideProgressDialog clears it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Sends the text, then calls onSent or onSendFailed.
	 */
	protected abstract void send(String text);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_compose, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ab_button_send) {
			String text = ((EditText) findViewById(R.id.activity_compose_text)).getText().toString().trim();
			// Whitespace-only text such as "  " trims to empty and is ignored, and a second tap
			// while the dialog is up sends nothing; "  hi " is sent as "hi".
			if (text.length() > 0 && mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(this, null, getString(R.string.fragment_compose_post_progress), true, false);
				send(text);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the window it was shown in.
		hideProgressDialog();
	}

	/**
	 * Ends the screen with RESULT_OK, after a toast when messageId is not 0.
	 */
	protected void onSent(int messageId) {
		hideProgressDialog();
		if (messageId != 0) {
			Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
		}
		setResult(RESULT_OK);
		finish();
	}

	protected void onSendFailed() {
		hideProgressDialog();
		Toast.makeText(this, R.string.activity_compose_failed, Toast.LENGTH_LONG).show();
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
