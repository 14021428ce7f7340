/*
 * Builds a gallery page whose whole view is a ZoomImageView filled from a URL. newInstance stores
 * the URL in the fragment's arguments, and onCreateView reads it back and hands it, with the view,
 * to the shared ImageLoader.
 */
package com.welredex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welredex.android.R;
import com.welredex.android.view.ZoomImageView;

/**
 * One page of the gallery: the image at the given URL, which can be zoomed and panned.
 */
public class AlbumFragment extends Fragment {

	private static final String ARG_URL = "url";

	/**
	 * The URL goes into the arguments rather than a field, so it is still there when the system
	 * recreates the fragment through its no-argument constructor.
	 */
	public static AlbumFragment newInstance(String url) {
		AlbumFragment fragment = new AlbumFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ZoomImageView imageView = new ZoomImageView(getActivity());
		// A null or empty URL and a failed load both show the placeholder photo. The image is
		// cached in memory and on disc, so revisiting a page need not download it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.placeholder_photo)
				.showImageOnFail(R.drawable.placeholder_photo).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(getArguments().getString(ARG_URL), imageView, options);
		return imageView;
	}
}
