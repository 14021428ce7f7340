/*
 * Turns one JSON object describing a Facebook post into a FacebookPost, along with its nested
 * comment, like, app-data and attachment entities. The single static method reads the top-level
 * fields into locals, then walks each nested object in turn, and copies everything into the post
 * only at the end. Keys that are absent leave their defaults, which are -1, null or an empty list.
 * A present value of the wrong type throws JSONException from most get* calls, while the opt*
 * calls substitute a fallback instead. The class keeps no state, and the many string constants are
 * only key names, some repeated at different nesting levels.
 */
package com.welredex.android.facebook.parser;

import com.welredex.android.facebook.entity.FacebookAppData;
import com.welredex.android.facebook.entity.FacebookAttachment;
import com.welredex.android.facebook.entity.FacebookAttachment.FacebookProperty;
import com.welredex.android.facebook.entity.FacebookCheckin;
import com.welredex.android.facebook.entity.FacebookCommentInfo;
import com.welredex.android.facebook.entity.FacebookCoords;
import com.welredex.android.facebook.entity.FacebookLikeInfo;
import com.welredex.android.facebook.entity.FacebookMedia;
import com.welredex.android.facebook.entity.FacebookMusic;
import com.welredex.android.facebook.entity.FacebookPhoto;
import com.welredex.android.facebook.entity.FacebookPhoto.FacebookPhotoImage;
import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.facebook.entity.FacebookSwf;
import com.welredex.android.facebook.entity.FacebookVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FacebookPostParser.
 */
public class FacebookPostParser {

	/** The Constant TAG. */
	public static final String TAG = "facebookpostparser";

	/** The Constant ATTR_SHIELD. */
	public final static String ATTR_SHIELD = "shield";

	/** The Constant ATTR_MESSAGE. */
	public final static String ATTR_MESSAGE = "message";
	
	/** The Constant ATTR_WITH_TAGS. */
	public final static String ATTR_WITH_TAGS = "with_tags";
	
	/** The Constant ATTR_ACTOR_ID. */
	public final static String ATTR_ACTOR_ID = "actor_id";
	
	/** The Constant ATTR_TYPE. */
	public final static String ATTR_TYPE = "type";
	
	/** The Constant ATTR_POST_ID. */
	public final static String ATTR_POST_ID = "post_id";
	
	/** The Constant ATTR_UPDATED_TIME. */
	public final static String ATTR_UPDATED_TIME = "updated_time";
	
	/** The Constant ATTR_TARGET_ID. */
	public final static String ATTR_TARGET_ID = "target_id";

	/** The Constant ATTR_COMMENT_INFO. */
	public final static String ATTR_COMMENT_INFO = "comment_info";

	/** The Constant ATTR_COMMENT_COUNT. */
	public final static String ATTR_COMMENT_COUNT = "comment_count";

	/** The Constant ATTR_COMMENT_ORDER. */
	public final static String ATTR_COMMENT_ORDER = "comment_order";

	/** The Constant ATTR_COMMENT_CAN_COMMENT. */
	public final static String ATTR_COMMENT_CAN_COMMENT = "can_comment";

	/** The Constant ATTR_LIKE_INFO. */
	public final static String ATTR_LIKE_INFO = "like_info";

	/** The Constant ATTR_LIKE_USER_LIKES. */
	public final static String ATTR_LIKE_USER_LIKES = "user_likes";

	/** The Constant ATTR_LIKE_CAN_LIKE. */
	public final static String ATTR_LIKE_CAN_LIKE = "can_like";

	/** The Constant ATTR_LIKE_COUNT. */
	public final static String ATTR_LIKE_COUNT = "like_count";

	/** The Constant ATTR_APP_DATA. */
	public static final String ATTR_APP_DATA = "app_data";

	/** The Constant ATTR_APP_DATA_TBID. */
	public static final String ATTR_APP_DATA_TBID = "tbid";

	/** The Constant ATTR_APP_DATA_ATTACHMENT. */
	public static final String ATTR_APP_DATA_ATTACHMENT = "attachment_data";

	/** The Constant ATTR_APP_DATA_IMAGES. */
	public static final String ATTR_APP_DATA_IMAGES = "images";

	/** The Constant ATTR_APP_DATA_PHOTO_IDS. */
	public static final String ATTR_APP_DATA_PHOTO_IDS = "photo_ids";

	/** The Constant ATTR_ATTACHMENT. */
	public static final String ATTR_ATTACHMENT = "attachment";

	/** The Constant ATTR_ATTACHMENT_NAME. */
	public static final String ATTR_ATTACHMENT_NAME = "name";

	/** The Constant ATTR_ATTACHMENT_HREF. */
	public static final String ATTR_ATTACHMENT_HREF = "href";

	/** The Constant ATTR_ATTACHMENT_CAPTION. */
	public static final String ATTR_ATTACHMENT_CAPTION = "caption";

	/** The Constant ATTR_ATTACHMENT_DESCRIPTION. */
	public static final String ATTR_ATTACHMENT_DESCRIPTION = "description";

	/** The Constant ATTR_ATTACHMENT_PROPERTIES. */
	public static final String ATTR_ATTACHMENT_PROPERTIES = "properties";

	/** The Constant ATTR_ATTACHMENT_PROPERTIES_NAME. */
	public static final String ATTR_ATTACHMENT_PROPERTIES_NAME = "name";

	/** The Constant ATTR_ATTACHMENT_PROPERTIES_TEXT. */
	public static final String ATTR_ATTACHMENT_PROPERTIES_TEXT = "text";

	/** The Constant ATTR_ATTACHMENT_PROPERTIES_HREF. */
	public static final String ATTR_ATTACHMENT_PROPERTIES_HREF = "href";

	/** The Constant ATTR_ATTACHMENT_ICON. */
	public static final String ATTR_ATTACHMENT_ICON = "icon";

	/** The Constant ATTR_ATTACHMENT_FB_OBJECT_TYPE. */
	public static final String ATTR_ATTACHMENT_FB_OBJECT_TYPE = "fb_object_type";

	/** The Constant ATTR_ATTACHMENT_FB_OBJECT_ID. */
	public static final String ATTR_ATTACHMENT_FB_OBJECT_ID = "fb_object_id";

	/** The Constant ATTR_ATTACHMENT_MEDIA. */
	public static final String ATTR_ATTACHMENT_MEDIA = "media";

	/** The Constant ATTR_ATTACHMENT_MEDIA_HREF. */
	public static final String ATTR_ATTACHMENT_MEDIA_HREF = "href";

	/** The Constant ATTR_ATTACHMENT_MEDIA_ALT. */
	public static final String ATTR_ATTACHMENT_MEDIA_ALT = "alt";

	/** The Constant ATTR_ATTACHMENT_MEDIA_TYPE. */
	public static final String ATTR_ATTACHMENT_MEDIA_TYPE = "type";

	/** The Constant ATTR_ATTACHMENT_MEDIA_SRC. */
	public static final String ATTR_ATTACHMENT_MEDIA_SRC = "src";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO = "video";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_DISPLAY_URL. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_DISPLAY_URL = "display_url";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_URL. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_URL = "source_url";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_OWNER. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_OWNER = "owner";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_PERMALINK. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_PERMALINK = "permalink";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_PREVIEW_IMG. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_PREVIEW_IMG = "preview_img";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_TYPE. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_TYPE = "source_type";

	/** The Constant ATTR_ATTACHMENT_MEDIA_VIDEO_CREATED_TIME. */
	public static final String ATTR_ATTACHMENT_MEDIA_VIDEO_CREATED_TIME = "created_time";

	/** The Constant ATTR_ATTACHMENT_MEDIA_OBJ. */
	public static final String ATTR_ATTACHMENT_MEDIA_OBJ = "obj";

	/** The Constant ATTR_ATTACHMENT_MEDIA_MUSIC. */
	public static final String ATTR_ATTACHMENT_MEDIA_MUSIC = "music";

	/** The Constant ATTR_ATTACHMENT_MEDIA_MUSIC_SOURCE_URL. */
	public static final String ATTR_ATTACHMENT_MEDIA_MUSIC_SOURCE_URL = "source_url";

	/** The Constant ATTR_ATTACHMENT_MEDIA_MUSIC_TITLE. */
	public static final String ATTR_ATTACHMENT_MEDIA_MUSIC_TITLE = "title";

	/** The Constant ATTR_ATTACHMENT_MEDIA_MUSIC_ARTIST. */
	public static final String ATTR_ATTACHMENT_MEDIA_MUSIC_ARTIST = "artist";

	/** The Constant ATTR_ATTACHMENT_MEDIA_MUSIC_ALBUM. */
	public static final String ATTR_ATTACHMENT_MEDIA_MUSIC_ALBUM = "album";

	/** The Constant ATTR_ATTACHMENT_MEDIA_DATA. */
	public static final String ATTR_ATTACHMENT_MEDIA_DATA = "data";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO = "photo";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_AID. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_AID = "aid";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_PID. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_PID = "pid";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_FBID. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_FBID = "fbid";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_OWNER. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_OWNER = "owner";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_INDEX. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_INDEX = "index";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_WIDTH. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_WIDTH = "width";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_HEIGHT. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_HEIGHT = "height";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGES. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGES = "images";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_SRC. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_SRC = "src";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_WIDTH. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_WIDTH = "width";

	/** The Constant ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_HEIGHT. */
	public static final String ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_HEIGHT = "height";

	/** The Constant ATTR_ATTACHMENT_MEDIA_SWJ. */
	public static final String ATTR_ATTACHMENT_MEDIA_SWJ = "swf";

	/** The Constant ATTR_ATTACHMENT_MEDIA_OTHER_SIZES. */
	public static final String ATTR_ATTACHMENT_MEDIA_OTHER_SIZES = "other_sizes";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN = "fb_checkin";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_ID. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_ID = "checkin_id";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_AUTHOR_UID. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_AUTHOR_UID = "author_uid";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_PAGE_ID. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_PAGE_ID = "page_id";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_TARGET_ID. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_TARGET_ID = "target_id";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_TARGET_HREF. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_TARGET_HREF = "target_href";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS = "coords";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LATITUDE. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LATITUDE = "latitude";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LONGITUDE. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LONGITUDE = "longitude";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDE. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDE = "altitude";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ACCURACY. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ACCURACY = "accuracy";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDEACCURACY. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDEACCURACY = "altitudeAccuracy";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_HEADING. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_HEADING = "heading";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_SPEED. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_SPEED = "speed";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_COORDS_TIMESTAMP. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_COORDS_TIMESTAMP = "timestamp";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_TAGGED_UIDS. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_TAGGED_UIDS = "tagged_uids";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_TIMESTAMP. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_TIMESTAMP = "timestamp";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_MESSAGE. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_MESSAGE = "message";

	/** The Constant ATTR_ATTACHMENT_FB_CHECKIN_TARGET_TYPE. */
	public static final String ATTR_ATTACHMENT_FB_CHECKIN_TARGET_TYPE = "target_type";

	/** The Constant ATTR_ATTACHMENT_STIRCKER_ID. */
	public static final String ATTR_ATTACHMENT_STIRCKER_ID = "sticker_id";

	/** The Constant ATTR_ATTACHMENT_TAGGED_IDS. */
	public static final String ATTR_ATTACHMENT_TAGGED_IDS = "tagged_ids";

	/**
	 * Parses a Facebook post from its JSON form.
	 *
	 * @param json_post the json_post
	 * @return the facebook post
	 * @throws JSONException the jSON exception
	 */
	public static FacebookPost parse(JSONObject json_post) throws JSONException {		

		// The post is created first but is filled only at the end. The locals below carry the
		// defaults, so a key missing from the JSON shows up in the post as -1 for numbers and null
		// for objects and strings.
		FacebookPost post = new FacebookPost();
		String message = null;
		String shield = null;
		// Unlike the other locals, this list is never null. If "with_tags" is absent, the post
		// still receives an empty list.
		ArrayList<Long> with_tags = new ArrayList<Long>();
		long actor_id = -1;
		int type = -1;
		String post_id = null;
		long updated_time = -1;
		String target_id = null;
		FacebookCommentInfo comment_info = null;
		FacebookLikeInfo like_info = null;
		FacebookAppData app_data = null;
		FacebookAttachment attachment = null;

		// Each has() guard skips only an absent key. A key that is present but holds a value the
		// get* call cannot convert still throws JSONException, and that aborts the whole parse.
		if (json_post.has(ATTR_SHIELD)) {
			shield = json_post.getString(ATTR_SHIELD);
		}
		if (json_post.has(ATTR_MESSAGE)) {
			message = json_post.getString(ATTR_MESSAGE);
		}
		// Every element goes through getLong, so a single non-numeric entry throws and no post is
		// produced. The "tagged_ids" loop near the end behaves differently: it substitutes 0 for
		// such an entry.
		if (json_post.has(ATTR_WITH_TAGS)) {
			JSONArray with_tags_json = json_post.getJSONArray(ATTR_WITH_TAGS);
			for (int n=0; n < with_tags_json.length(); n++) {
				with_tags.add(with_tags_json.getLong(n));
			}
		}
		if (json_post.has(ATTR_ACTOR_ID)) {
			actor_id = json_post.getLong(ATTR_ACTOR_ID);
		}
		// optInt means a present but non-numeric value gives 0 rather than an exception or the -1
		// default. For example, a missing "type" leaves -1, "type": 7 gives 7, and "type": "abc"
		// gives 0.
		if (json_post.has(ATTR_TYPE)) {
			type = json_post.optInt(ATTR_TYPE);
		}
		if (json_post.has(ATTR_POST_ID)) {
			post_id = json_post.getString(ATTR_POST_ID);
		}
		// Read as a long with no unit conversion, so the post stores exactly the number found in
		// the JSON. It stays -1 when the key is absent.
		if (json_post.has(ATTR_UPDATED_TIME)) {
			updated_time = json_post.getLong(ATTR_UPDATED_TIME);
		}
		if (json_post.has(ATTR_TARGET_ID)) {
			target_id = json_post.getString(ATTR_TARGET_ID);
		}
		
		// getJSONObject throws if "comment_info" is present but not an object. This contrasts with
		// "app_data" and "attachment", which use optJSONObject and quietly skip a wrong type.
		if (json_post.has(ATTR_COMMENT_INFO)) {
			JSONObject json_comment_info = json_post.getJSONObject(ATTR_COMMENT_INFO);
			// The info object exists whenever the key exists, even if it is empty. Subkeys that
			// are missing simply skip their setter and keep whatever FacebookCommentInfo starts
			// with.
			comment_info = new FacebookCommentInfo();
			if (json_comment_info.has(ATTR_COMMENT_COUNT)) {
				comment_info.setCommentCount(json_comment_info.getInt(ATTR_COMMENT_COUNT));
			}
			if (json_comment_info.has(ATTR_COMMENT_ORDER)) {
				comment_info.setCommentOrder(json_comment_info.getString(ATTR_COMMENT_ORDER));
			}
			if (json_comment_info.has(ATTR_COMMENT_CAN_COMMENT)) {
				// getBoolean throws on a value it cannot read as a boolean, which fails the whole
				// post just like a bad number elsewhere.
				comment_info.setCanComment(json_comment_info.getBoolean(ATTR_COMMENT_CAN_COMMENT));
			}
		}
		// Same pattern as comment_info: getJSONObject is strict about the type, and each of the
		// three subkeys is optional and independent.
		if (json_post.has(ATTR_LIKE_INFO)) {
			JSONObject json_like_info = json_post.getJSONObject(ATTR_LIKE_INFO);
			// Created as soon as "like_info" is present, so the post has a non-null like info even
			// when every subkey is missing.
			like_info = new FacebookLikeInfo();
			if (json_like_info.has(ATTR_LIKE_USER_LIKES)) {
				like_info.setUserLikes(json_like_info.getBoolean(ATTR_LIKE_USER_LIKES));
			}
			if (json_like_info.has(ATTR_LIKE_CAN_LIKE)) {
				like_info.setCanLike(json_like_info.getBoolean(ATTR_LIKE_CAN_LIKE));
			}
			if (json_like_info.has(ATTR_LIKE_COUNT)) {
				like_info.setLikeCount(json_like_info.getInt(ATTR_LIKE_COUNT));
			}
		}
		if (json_post.has(ATTR_APP_DATA)) {
			// optJSONObject returns null for a value that is not an object, for example a string
			// or JSON null. The check below then leaves app_data null instead of throwing.
			JSONObject json_app_data = json_post.optJSONObject(ATTR_APP_DATA);
			if (json_app_data != null) {
				app_data = new FacebookAppData();
				if (json_app_data.has(ATTR_APP_DATA_TBID)) {
					app_data.setTbid(json_app_data.getLong(ATTR_APP_DATA_TBID));
				}
				if (json_app_data.has(ATTR_APP_DATA_ATTACHMENT)) {
					// "attachment_data" and "images" are stored as raw strings, and their contents
					// are not parsed here.
					app_data.setAttachmentData(json_app_data.getString(ATTR_APP_DATA_ATTACHMENT));
				}
				if (json_app_data.has(ATTR_APP_DATA_IMAGES)) {
					app_data.setImages(json_app_data.getString(ATTR_APP_DATA_IMAGES));
				}
				if (json_app_data.has(ATTR_APP_DATA_PHOTO_IDS)) {
					// Unlike the outer object, this array is read strictly. A non-array value or a
					// non-numeric element throws, and the photo-id list is set only when the key
					// is present.
					JSONArray json_photo_ids = json_app_data.getJSONArray(ATTR_APP_DATA_PHOTO_IDS);
					List<Long> photo_ids = new ArrayList<Long>();
					for (int i=0; i < json_photo_ids.length(); i++) {
						long photoID = json_photo_ids.getLong(i);
						photo_ids.add(photoID);
					}
					app_data.setPhotoIds(photo_ids);
				}
			}
		}
		if (json_post.has(ATTR_ATTACHMENT)) {
			// As with "app_data", a present but non-object "attachment" is tolerated and leaves
			// the attachment null.
			JSONObject json_attachment = json_post.optJSONObject(ATTR_ATTACHMENT);
			if (json_attachment != null) {
				attachment = new FacebookAttachment();

				// Media is handled before the scalar attachment fields. Each block writes a
				// different setter, so the order of these blocks does not change the result.
				if (json_attachment.has(ATTR_ATTACHMENT_MEDIA)) {
					List<FacebookMedia> mediaList = new ArrayList<FacebookMedia>();
					JSONArray json_media_list = json_attachment.getJSONArray(ATTR_ATTACHMENT_MEDIA);
					for (int i=0; i < json_media_list.length(); i++) {
						FacebookMedia media = new FacebookMedia();
						// Each element of "media" must be a JSON object, otherwise getJSONObject
						// throws. One bad entry fails the whole post, not just that media item.
						JSONObject json_media = json_media_list.getJSONObject(i);
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_HREF)) {
							media.setHref(json_media.getString(ATTR_ATTACHMENT_MEDIA_HREF));
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_ALT)) {
							media.setAlt(json_media.getString(ATTR_ATTACHMENT_MEDIA_ALT));
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_TYPE)) {
							media.setType(json_media.getString(ATTR_ATTACHMENT_MEDIA_TYPE));
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_SRC)) {
							// The sibling fields use getString, but "src" uses optString, which
							// yields a fallback empty string instead of throwing when the value
							// cannot be read as a string.
							media.setSrc(json_media.optString(ATTR_ATTACHMENT_MEDIA_SRC));
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_VIDEO)) {
							// The nested "video" object must be an object if present. Its owner
							// and created_time are read as longs, and its remaining keys are read
							// as strings.
							JSONObject json_video = json_media.getJSONObject(ATTR_ATTACHMENT_MEDIA_VIDEO);
							FacebookVideo video = new FacebookVideo();
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_DISPLAY_URL)) {
								video.setDisplayUrl(json_video.getString(ATTR_ATTACHMENT_MEDIA_VIDEO_DISPLAY_URL));
							}
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_URL)) {
								video.setSourceUrl(json_video.getString(ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_URL));
							}
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_OWNER)) {
								video.setOwner(json_video.getLong(ATTR_ATTACHMENT_MEDIA_VIDEO_OWNER));
							}
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_PERMALINK)) {
								video.setPermalink(json_video.getString(ATTR_ATTACHMENT_MEDIA_VIDEO_PERMALINK));
							}
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_PREVIEW_IMG)) {
								video.setPreviewImg(json_video.getString(ATTR_ATTACHMENT_MEDIA_VIDEO_PREVIEW_IMG));
							}
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_TYPE)) {
								video.setSourceType(json_video.getString(ATTR_ATTACHMENT_MEDIA_VIDEO_SOURCE_TYPE));
							}
							if (json_video.has(ATTR_ATTACHMENT_MEDIA_VIDEO_CREATED_TIME)) {
								video.setCreatedTime(json_video.getLong(ATTR_ATTACHMENT_MEDIA_VIDEO_CREATED_TIME));
							}
							// The video is attached even when none of its known keys were present,
							// so media.getVideo() is non-null whenever "video" exists.
							media.setVideo(video);
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_OBJ)) {
							// "obj" and, further down, "data" are kept as raw strings without
							// interpreting their contents.
							media.setObj(json_media.getString(ATTR_ATTACHMENT_MEDIA_OBJ));
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_MUSIC)) {
							// Built the same way as the video: every subkey is optional, and the
							// music object is attached whenever "music" exists.
							JSONObject json_music = json_media.getJSONObject(ATTR_ATTACHMENT_MEDIA_MUSIC);
							FacebookMusic music = new FacebookMusic();
							if (json_music.has(ATTR_ATTACHMENT_MEDIA_MUSIC_SOURCE_URL)) {
								music.setSourceUrl(json_music.getString(ATTR_ATTACHMENT_MEDIA_MUSIC_SOURCE_URL));
							}
							if (json_music.has(ATTR_ATTACHMENT_MEDIA_MUSIC_TITLE)) {
								music.setTitle(json_music.getString(ATTR_ATTACHMENT_MEDIA_MUSIC_TITLE));
							}
							if (json_music.has(ATTR_ATTACHMENT_MEDIA_MUSIC_ARTIST)) {
								music.setArtist(json_music.getString(ATTR_ATTACHMENT_MEDIA_MUSIC_ARTIST));
							}
							if (json_music.has(ATTR_ATTACHMENT_MEDIA_MUSIC_ALBUM)) {
								music.setAlbum(json_music.getString(ATTR_ATTACHMENT_MEDIA_MUSIC_ALBUM));
							}
							media.setMusic(music);
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_DATA)) {
							media.setData(json_media.getString(ATTR_ATTACHMENT_MEDIA_DATA));
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_PHOTO)) {
							// For the photo, "aid" and "pid" are read as strings, while "fbid",
							// "owner", "index", "width" and "height" are read as longs.
							JSONObject json_photo = json_media.getJSONObject(ATTR_ATTACHMENT_MEDIA_PHOTO);
							FacebookPhoto photo = new FacebookPhoto();
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_AID)) {
								photo.setAid(json_photo.getString(ATTR_ATTACHMENT_MEDIA_PHOTO_AID));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_PID)) {
								photo.setPid(json_photo.getString(ATTR_ATTACHMENT_MEDIA_PHOTO_PID));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_FBID)) {
								photo.setFbid(json_photo.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_FBID));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_OWNER)) {
								photo.setOwner(json_photo.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_OWNER));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_INDEX)) {
								photo.setIndex(json_photo.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_INDEX));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_WIDTH)) {
								photo.setWidth(json_photo.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_WIDTH));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_HEIGHT)) {
								photo.setHeight(json_photo.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_HEIGHT));
							}
							if (json_photo.has(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGES)) {
								// The list is created before the type check and is set on the
								// photo either way. For example, "images": "x" leaves json_images
								// null, and the photo then gets an empty list rather than no list
								// at all.
								List<FacebookPhotoImage> imagesList = new ArrayList<FacebookPhoto.FacebookPhotoImage>();
								JSONArray json_images = json_photo.optJSONArray(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGES);
								if (json_images != null) {
									for (int k=0; k < json_images.length(); k++) {
										JSONObject json_image = json_images.getJSONObject(k);
										// FacebookPhotoImage is an inner class, so each image is
										// created through the enclosing photo instance.
										FacebookPhotoImage image = photo.new FacebookPhotoImage();
										if (json_image.has(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_SRC)) {
											image.setSrc(json_image.getString(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_SRC));
										}
										if (json_image.has(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_WIDTH)) {
											image.setWidth(json_image.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_WIDTH));
										}
										if (json_image.has(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_HEIGHT)) {
											image.setHeight(json_image.getLong(ATTR_ATTACHMENT_MEDIA_PHOTO_IMAGE_HEIGHT));
										}
										// An image is added even if it had no src, width or height
										// keys, so the list length always equals the JSON array
										// length.
										imagesList.add(image);
									}
								}
								photo.setImages(imagesList);
							}
							media.setPhoto(photo);
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_SWJ)) {
							// The value must be a JSON object, or getJSONObject throws. None of
							// its fields are copied, and the attached FacebookSwf is freshly
							// constructed.
							json_media.getJSONObject(ATTR_ATTACHMENT_MEDIA_SWJ);
							FacebookSwf swf = new FacebookSwf();
							media.setSwf(swf);
						}
						if (json_media.has(ATTR_ATTACHMENT_MEDIA_OTHER_SIZES)) {
							// Other sizes are not parsed.
						}
						// Every JSON media element produces one FacebookMedia, so the list keeps
						// the same count and order as the "media" array.
						mediaList.add(media);
					}
					attachment.setMedia(mediaList);
				}
				// These attachment-level "name" and "href" keys share their string values with the
				// property and media constants. They are read here from the attachment object
				// itself.
				if (json_attachment.has(ATTR_ATTACHMENT_NAME)) {
					attachment.setName(json_attachment.getString(ATTR_ATTACHMENT_NAME));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_HREF)) {
					attachment.setHref(json_attachment.getString(ATTR_ATTACHMENT_HREF));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_CAPTION)) {
					attachment.setCaption(json_attachment.getString(ATTR_ATTACHMENT_CAPTION));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_DESCRIPTION)) {
					attachment.setDescription(json_attachment.getString(ATTR_ATTACHMENT_DESCRIPTION));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_PROPERTIES)) {
					// Unlike the photo images, setProperties runs only when "properties" really is
					// an array. A non-array value leaves the attachment's properties unset instead
					// of setting an empty list.
					List<FacebookProperty> propertieslist = new ArrayList<FacebookProperty>();
					JSONArray json_properties = json_attachment.optJSONArray(ATTR_ATTACHMENT_PROPERTIES);
					if (json_properties != null) {
						for (int j=0; j < json_properties.length(); j++) {
							// Each property element must be a JSON object. Its name, text and href
							// are all optional strings.
							JSONObject json_property = json_properties.getJSONObject(j);
							// FacebookProperty is an inner class of FacebookAttachment, so it is
							// created through this attachment instance.
							FacebookProperty property = attachment.new FacebookProperty();
							if (json_property.has(ATTR_ATTACHMENT_PROPERTIES_NAME)) {
								property.setName(json_property.getString(ATTR_ATTACHMENT_PROPERTIES_NAME));
							}
							if (json_property.has(ATTR_ATTACHMENT_PROPERTIES_TEXT)) {
								property.setText(json_property.getString(ATTR_ATTACHMENT_PROPERTIES_TEXT));
							}
							if (json_property.has(ATTR_ATTACHMENT_PROPERTIES_HREF)) {
								property.setHref(json_property.getString(ATTR_ATTACHMENT_PROPERTIES_HREF));
							}
							propertieslist.add(property);
						}
						attachment.setProperties(propertieslist);
					}
				}
				if (json_attachment.has(ATTR_ATTACHMENT_ICON)) {
					attachment.setIcon(json_attachment.getString(ATTR_ATTACHMENT_ICON));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_FB_OBJECT_TYPE)) {
					attachment.setFbObjectType(json_attachment.getString(ATTR_ATTACHMENT_FB_OBJECT_TYPE));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_FB_OBJECT_ID)) {
					attachment.setFbObjectId(json_attachment.getString(ATTR_ATTACHMENT_FB_OBJECT_ID));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_FB_CHECKIN)) {
					// The checkin object is read strictly. Its ids, author uid, page id and target
					// fields are all stored as strings, not longs.
					JSONObject json_checkin = json_attachment.getJSONObject(ATTR_ATTACHMENT_FB_CHECKIN);
					FacebookCheckin checkin = new FacebookCheckin();
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_ID)) {
						checkin.setCheckinId(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_ID));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_AUTHOR_UID)) {
						checkin.setAuthorUid(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_AUTHOR_UID));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_PAGE_ID)) {
						checkin.setPageId(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_PAGE_ID));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_TARGET_ID)) {
						checkin.setTargetId(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_TARGET_ID));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_TARGET_HREF)) {
						checkin.setTargetHref(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_TARGET_HREF));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS)) {
						// All coordinate fields are doubles except the timestamp, which is a long.
						// The coords object is attached whenever "coords" exists, even if it is
						// empty.
						JSONObject json_coords = json_checkin.getJSONObject(ATTR_ATTACHMENT_FB_CHECKIN_COORDS);
						FacebookCoords coords = new FacebookCoords();
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LATITUDE)) {
							coords.setLatitude(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LATITUDE));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LONGITUDE)) {
							coords.setLongitude(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_LONGITUDE));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDE)) {
							coords.setAltitude(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDE));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ACCURACY)) {
							coords.setAccuracy(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ACCURACY));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDEACCURACY)) {
							coords.setAltitudeAccuracy(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_ALTITUDEACCURACY));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_HEADING)) {
							coords.setHeading(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_HEADING));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_SPEED)) {
							coords.setSpeed(json_coords.getDouble(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_SPEED));
						}
						if (json_coords.has(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_TIMESTAMP)) {
							coords.setTimestamp(json_coords.getLong(ATTR_ATTACHMENT_FB_CHECKIN_COORDS_TIMESTAMP));
						}
						checkin.setCoords(coords);
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_TAGGED_UIDS)) {
						List<String> uidsList = new ArrayList<String>();
						// optJSONArray means a non-array value skips the tagged uids entirely, and
						// setTaggedUids is called only inside the null check. Each element is
						// taken as a string through optString, so numeric uids become their text
						// form.
						JSONArray json_uids = json_checkin.optJSONArray(ATTR_ATTACHMENT_FB_CHECKIN_TAGGED_UIDS);
						if (json_uids != null) {
							for (int k=0; k < json_uids.length(); k++) {
								String uid = json_uids.optString(k);
								if (uid != null) {
									uidsList.add(uid);
								}
							}
							checkin.setTaggedUids(uidsList);
						}
					}
					// This "timestamp" is read from the checkin object itself, separately from the
					// coords timestamp read above under the same key name.
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_TIMESTAMP)) {
						checkin.setTimestamp(json_checkin.getLong(ATTR_ATTACHMENT_FB_CHECKIN_TIMESTAMP));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_MESSAGE)) {
						checkin.setMessage(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_MESSAGE));
					}
					if (json_checkin.has(ATTR_ATTACHMENT_FB_CHECKIN_TARGET_TYPE)) {
						checkin.setTargetType(json_checkin.getString(ATTR_ATTACHMENT_FB_CHECKIN_TARGET_TYPE));
					}

					// The checkin is attached once all of its optional parts have been read.
					attachment.setFbCheckin(checkin);
				}
				if (json_attachment.has(ATTR_ATTACHMENT_STIRCKER_ID)) {
					// The sticker id is stored as a string.
					attachment.setStickerId(json_attachment.getString(ATTR_ATTACHMENT_STIRCKER_ID));
				}
				if (json_attachment.has(ATTR_ATTACHMENT_TAGGED_IDS)) {
					List<Long> taggedIdsList = new ArrayList<Long>();
					// The list is set even when "tagged_ids" is not an array, in which case it is
					// empty. optLong substitutes 0 for an element it cannot read as a number, so
					// [5, "x"] becomes [5, 0] instead of throwing as "with_tags" would.
					JSONArray json_images = json_attachment.optJSONArray(ATTR_ATTACHMENT_TAGGED_IDS);
					if (json_images != null) {
						for (int j=0; j < json_images.length(); j++) {
							taggedIdsList.add(json_images.optLong(j));
						}
					}
					attachment.setTaggedIds(taggedIdsList);
				}
			}
		}

		// All fields are copied into the post in one place, after every nested read has succeeded.
		// Any JSONException thrown earlier therefore means the caller gets no partially filled
		// post.
		post.setShield(shield);
		post.setMessage(message);
		post.setWithTags(with_tags);
		post.setActorId(actor_id);
		post.setType(type);
		post.setPostId(post_id);
		post.setUpdatedTime(updated_time);
		post.setTargetId(target_id);
		post.setCommentInfo(comment_info);
		post.setLikeInfo(like_info);
		post.setAppData(app_data);
		post.setAttachment(attachment);
		
		// The returned post always has a non-null with-tags list. Its comment info, like info, app
		// data and attachment are null exactly when the matching key was absent, and also, for the
		// last two, when the value was not an object.
		return post;
	}
}
