/*
 * Builds the pager from the URL list at once. When object ids are given, it requests those photos
 * from Facebook, drops the ones already shown and hands the rest to the adapter's refreshPhotos.
 * The callback ignores errors, an unparsable reply and a finishing activity; in those cases the
 * pager keeps only the first images.
 */
package com.welredex.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.facebook.Request;
import com.facebook.Response;
import com.welredex.android.R;
import com.welredex.android.adapter.AlbumFragmentPagerAdapter;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.facebook.entity.FacebookFullPhoto;
import com.welredex.android.facebook.parser.FacebookPhotoParser;
import com.welredex.android.facebook.response.FacebookPhotoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images at INTENT_IMAGE_URL. For an album, the photos with the object ids of
 * INTENT_IMAGE_NONLOADED_FBIDS are fetched and appended, except those whose pid is in
 * INTENT_IMAGE_LOADED_PIDS, which are already shown.
 */
public class GalleryActivity extends ActionBarActivity {

	public static final String INTENT_IMAGE_URL = "INTENT_IMAGE_URL";
	public static final String INTENT_IMAGE_NONLOADED_FBIDS = "INTENT_IMAGE_NONLOADED_FBIDS";
	public static final String INTENT_IMAGE_LOADED_PIDS = "INTENT_IMAGE_LOADED_PIDS";

	private AlbumFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		setTitle(R.string.activity_gallery_title);

		ArrayList<String> urls = getIntent().getStringArrayListExtra(INTENT_IMAGE_URL);
		// A missing extra becomes an empty list, so the adapter is never given null.
		mAdapter = new AlbumFragmentPagerAdapter(getSupportFragmentManager(), urls != null ? urls : new ArrayList<String>());
		((ViewPager) findViewById(R.id.activity_gallery_pager)).setAdapter(mAdapter);

		ArrayList<String> fbids = getIntent().getStringArrayListExtra(INTENT_IMAGE_NONLOADED_FBIDS);
		final ArrayList<String> loadedPids = getIntent().getStringArrayListExtra(INTENT_IMAGE_LOADED_PIDS);
		// No request is made for a null or empty id list.
		if (fbids != null && !fbids.isEmpty()) {
			FacebookManager.executeGetAlbumPhotos(fbids, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// A reply that arrives after the screen has started finishing is dropped
					// without touching the adapter.
					if (response.getError() != null || isFinishing()) {
						return;
					}
					FacebookPhotoResponse photoResponse = (FacebookPhotoResponse) FacebookPhotoParser.parse(response.getGraphObject().getInnerJSONObject());
					if (photoResponse == null) {
						return;
					}
					List<FacebookFullPhoto> photos = new ArrayList<FacebookFullPhoto>();
					for (FacebookFullPhoto photo : photoResponse.getPhotoList()) {
						// With loaded pids [a, b] and a reply holding pids a and c, only the photo
						// with pid c is kept; with no loaded list, every photo is kept.
						if (loadedPids == null || !loadedPids.contains(photo.getPid())) {
							photos.add(photo);
						}
					}
					mAdapter.refreshPhotos(photos);
				}
			});
		}
	}
}
