/*
 * Reads every ShieldModel row and turns each into a ShieldEntity built from its numeric tag and
 * its name, then shows them through ShieldOffListAdapter. An empty record gives an empty list.
 */
package com.welredex.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.welredex.android.R;
import com.welredex.android.adapter.ShieldOffListAdapter;
import com.welredex.android.database.model.ShieldModel;
import com.welredex.android.entity.ShieldEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, by name, the shields kept as active in the local record.
 */
public class ShieldsOffListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shields_off_list);
		setTitle(R.string.activity_shields_off_list_title);

		// The record keeps the shield id as its tag.
		List<ShieldEntity> shields = new ArrayList<ShieldEntity>();
		for (ShieldModel model : ShieldModel.readAll()) {
			// A tag that is not a decimal integer, such as "12a", makes parseInt throw, and
			// onCreate fails.
			shields.add(new ShieldEntity(Integer.parseInt(model.tag), model.name));
		}

		ListView listView = (ListView) findViewById(R.id.activity_shields_off_list_list);
		listView.setAdapter(new ShieldOffListAdapter(this, shields));
	}
}
