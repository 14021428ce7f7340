/*
 * Requests the indeterminate progress feature and adds ShieldsListFragment to the content area
 * only on first creation. After recreation the fragment manager restores the fragment, so adding
 * it again would stack a second copy.
 */
package com.welredex.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.welredex.android.R;
import com.welredex.android.fragment.ShieldsListFragment;

/**
 * Hosts ShieldsListFragment, which reads the category id from this activity's extra "category".
 */
public class ShieldsListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.activity_shields_list_title);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShieldsListFragment()).commit();
		}
	}
}
