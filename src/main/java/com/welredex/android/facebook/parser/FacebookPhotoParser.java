/*
 * Turns a multi-query FQL response into a FacebookPhotoResponse holding a list of
 * FacebookFullPhoto. Only the result set named qphotos (in any case) in the top-level data array
 * is read. Each row yields one photo with its pid, src_big and, when present, its list of image
 * sizes. Any JSONException discards everything, and the method returns null.
 */
package com.welredex.android.facebook.parser;

import android.util.Log;

import com.welredex.android.facebook.entity.FacebookFullPhoto;
import com.welredex.android.facebook.response.FacebookPhotoResponse;
import com.welredex.android.facebook.response.FacebookResponse;
import com.welredex.android.utility.Logcat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoParser {

	public static final String TAG = "facebookphotosparser";

	public static final String ATTR_FQL_RESULT_PID = "pid";
	public static final String ATTR_FQL_RESULT_HEIGHT = "height";
	public static final String ATTR_FQL_RESULT_WIDTH = "width";
	public static final String ATTR_FQL_RESULT_IMAGES = "images";
	public static final String ATTR_FQL_RESULT_BIG_SRC = "src_big";
	public static final String ATTR_FQL_RESULT_SOURCE = "source";

	public static final String ATTR_FQL_RESULT_NAME = "name";
	public static final String ATTR_FQL_RESULT_SET = "fql_result_set";
	public static final String ATTR_DATA = "data";

	/**
	 * With no data key or no qphotos set, the returned response carries an empty photo list rather
	 * than null.
	 */
	public static FacebookResponse parse(JSONObject response) {

		FacebookPhotoResponse facebookResponse = new FacebookPhotoResponse();

		try {

			List<FacebookFullPhoto> facebookFullPhotoInnerItemList = new ArrayList<FacebookFullPhoto>();

			if (response.has(ATTR_DATA)) {

				JSONArray jsonArray = response.getJSONArray(ATTR_DATA);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject oneObject = jsonArray.getJSONObject(j);

					if (oneObject.has(ATTR_FQL_RESULT_NAME)) {
						String itemName = oneObject.optString(ATTR_FQL_RESULT_NAME);

						if (itemName == null) {
							continue;
						}

						if (itemName.equalsIgnoreCase("qphotos")) {
							if (oneObject.has(ATTR_FQL_RESULT_SET)) {
								JSONArray jsonCommentsArray = oneObject.getJSONArray(ATTR_FQL_RESULT_SET);
								for (int i = 0; i < jsonCommentsArray.length(); i++) {
									JSONObject commentsObject = jsonCommentsArray.getJSONObject(i);
									// Each raw photo row is logged through Logcat with its index
									// as the tag before it is parsed.
									Logcat.i(String.valueOf(i), commentsObject.toString());

									FacebookFullPhoto innerItem = new FacebookFullPhoto();

									if (commentsObject.has(ATTR_FQL_RESULT_PID)) {
										innerItem.setPid(commentsObject.getString(ATTR_FQL_RESULT_PID));
									}

									if (commentsObject.has(ATTR_FQL_RESULT_BIG_SRC)) {
										innerItem.setSrcBig(commentsObject.getString(ATTR_FQL_RESULT_BIG_SRC));
									}

									// When images is absent, setImages is never called. When
									// images is present but not an array, optJSONArray gives null
									// and the photo gets an empty list instead of failing.
									if (commentsObject.has(ATTR_FQL_RESULT_IMAGES)) {
										List<FacebookFullPhoto.FacebookPhotoImage> imageList = new ArrayList<FacebookFullPhoto.FacebookPhotoImage>();
										JSONArray imagesArray = commentsObject.optJSONArray(ATTR_FQL_RESULT_IMAGES);
										if (imagesArray != null) {
											for (int k = 0; k < imagesArray.length(); k++) {
												JSONObject imagesObject = imagesArray.getJSONObject(k);

												// FacebookPhotoImage is an inner class, so each
												// image is created through the photo that will hold
												// it and is bound to that photo.
												FacebookFullPhoto.FacebookPhotoImage image = innerItem.new FacebookPhotoImage();

												if (imagesObject.has(ATTR_FQL_RESULT_SOURCE)) {
													image.setSrc(imagesObject.getString(ATTR_FQL_RESULT_SOURCE));
												}

												if (imagesObject.has(ATTR_FQL_RESULT_WIDTH)) {
													// width and height are read with getLong, so numeric
													// strings are accepted, while other values throw and
													// abort the whole parse.
													image.setWidth(imagesObject.getLong(ATTR_FQL_RESULT_WIDTH));
												}

												if (imagesObject.has(ATTR_FQL_RESULT_HEIGHT)) {
													image.setHeight(imagesObject.getLong(ATTR_FQL_RESULT_HEIGHT));
												}

												// Every element becomes an image even when it has
												// none of source, width or height, so the list is as
												// long as the images array.
												imageList.add(image);
											}
										}
										innerItem.setImages(imageList);
									}

									if (innerItem != null) {
										facebookFullPhotoInnerItemList.add(innerItem);
									}
								}
							}
						}
					}
				}
			}

			facebookResponse.setPhotoList(facebookFullPhotoInnerItemList);

		} catch (JSONException e) {
			Log.e(TAG, "Error: " + e.toString());
			return null;
		}

		return facebookResponse;

	}

}
