/*
 * Fades each newly loaded bitmap into its ImageView over FADE_DURATION milliseconds. The URLs
 * already faded are remembered per listener instance, so only rows that share one instance skip
 * repeated fades.
 */
package com.welredex.android.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its URL is shown. Rows that show the same URL again, e.g.
 * after scrolling back, show it at once.
 */
public class OnAnimateImageLoadingListener extends SimpleImageLoadingListener {

	private static final int FADE_DURATION = 500;

	private final Set<String> mDisplayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URL already in the set, so only its first completed load
		// animates. Null bitmaps and targets that are not ImageViews neither fade nor mark the
		// URL.
		if (loadedImage != null && view instanceof ImageView && mDisplayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, FADE_DURATION);
		}
	}
}
