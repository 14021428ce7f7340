/*
 * Fills a ListView with one row per Facebook post, choosing one of four row layouts from the
 * post's type: text only, a single image, an album grid, or a video or link preview. getView
 * inflates or reuses a row and keeps its child views in a holder object stored as the row's tag.
 * It then resolves the actor, the target and the first tagged user against the user list by id,
 * and fills the name, time, message, like and comment counts and any media. Image URLs come from
 * the post itself or, once full photos arrive through setPhotos or refreshPhotos, from the widest
 * loaded version of each photo. Like, share and link taps go to the listener, comment and media
 * taps start activities directly, and refill swaps the post and user lists and redraws.
 */
package com.welredex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.welredex.android.R;
import com.welredex.android.activity.CommentsActivity;
import com.welredex.android.activity.GalleryActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.facebook.entity.FacebookFullPhoto;
import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.facebook.entity.FacebookUser;
import com.welredex.android.listener.OnAnimateImageLoadingListener;
import com.welredex.android.utility.CustomLinkMovementMethod;
import com.welredex.android.utility.CustomLinkMovementMethodListener;
import com.welredex.android.utility.DateFormat;
import com.welredex.android.utility.Logcat;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the post and user lists by reference, exactly as the caller passed them. The like handlers
 * write the liked flag back into those post objects, so the caller sees the change.
 */
public class FacebookFeedAdapter extends BaseAdapter {

	/**
	 * Row type ids. getItemViewType returns the post's own getPostType value unchanged, so that
	 * method must yield one of these four values. Each value must also stay below
	 * getViewTypeCount, or the ListView recycler cannot file the row.
	 */
	public static final int ROW_TYPE_TEXT = 0;
	public static final int ROW_TYPE_IMAGE = 1;
	public static final int ROW_TYPE_ALBUM = 2;
	public static final int ROW_TYPE_THUMBNAIL = 3;

	/**
	 * Used to inflate layouts, read resources and start activities; refill can replace it.
	 */
	private Context mContext;

	/**
	 * Shared loader singleton whose memory and disk caches serve every row of this adapter.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Options for avatars, single images and preview thumbnails: a transparent stub while loading,
	 * and the photo placeholder for an empty URI or a failed load.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Options for album tiles only: a background-coloured stub and corners rounded by 15 pixels.
	 */
	private DisplayImageOptions mDisplayImageOptionsAlbum;
	/**
	 * One listener instance shared by every displayImage call this adapter makes.
	 */
	private ImageLoadingListener mImageLoadingListener;

	/**
	 * The rows of the list. Its size is the row count, and getCount and getView read it without a
	 * null check.
	 */
	private List<FacebookPost> mPostList;
	/**
	 * Searched by id for each post's actor, target and first tagged user. When it is null, every
	 * name is empty and every avatar shows the placeholder.
	 */
	private List<FacebookUser> mUserList;
	/**
	 * Null until setPhotos or refreshPhotos is called. While it is null, image and album rows use
	 * only the URLs carried in the post.
	 */
	private List<FacebookFullPhoto> mFullPhotoList;

	/**
	 * Receives like, share and link taps. When it is null those taps do nothing, but comment and
	 * media taps still start their activities.
	 */
	private OnFacebookFeedAdapterListener mListener;

	/**
	 * Stores the lists and the listener and builds both image option sets. The full-photo list
	 * starts null and must be supplied later.
	 */
	public FacebookFeedAdapter(Context context, List<FacebookPost> postList, List<FacebookUser> userList, OnFacebookFeedAdapterListener listener,
			String accessToken) {
		mImageLoader = ImageLoader.getInstance();
		mContext = context;
		mPostList = postList;
		mUserList = userList;
		mListener = listener;

		// Both option sets keep loaded bitmaps in memory and on disk, so scrolling back to a row
		// can reuse an image without downloading it again.
		mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(android.R.color.transparent).showImageForEmptyUri(R.drawable.placeholder_photo)
				.showImageOnFail(R.drawable.placeholder_photo).cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
		mImageLoadingListener = new OnAnimateImageLoadingListener();
		
		mDisplayImageOptionsAlbum = new DisplayImageOptions.Builder().showStubImage(R.color.global_bg_front_inverse)
				.showImageForEmptyUri(R.drawable.placeholder_photo).showImageOnFail(R.drawable.placeholder_photo)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(15)).build();

		mImageLoadingListener = new OnAnimateImageLoadingListener();
	}

	/**
	 * One layout per ROW_TYPE constant. ListView keeps a separate recycle pool for each type, so
	 * any convertView it hands back was built for a row of the same type.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * A position past the end of the list, or a null post, is treated as a text row. Otherwise the
	 * post's own type is used, so a post whose getPostType is 2 gets the album layout.
	 */
	public int getItemViewType(int position) {
		FacebookPost post = null;
		if (mPostList.size() > position) {
			post = mPostList.get(position);
		}
		return (post != null) ? post.getPostType() : ROW_TYPE_TEXT;
	}

	/**
	 * Reuses convertView when one is given; the per-type recycle pools guarantee the tag cast
	 * matches. Otherwise it inflates the layout for the type and builds its holder. Each branch
	 * then resets every visibility, padding, text and click listener it uses, because a recycled
	 * row still carries the last post's state. A null post leaves the row unbound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only the holder that matches itemType is filled in; the other three stay null for this
		// call.
		ViewHolderText viewHolderText = null;
		ViewHolderAlbum viewHolderAlbum = null;
		ViewHolderImage viewHolderImage = null;
		ViewHolderThumbnail viewHolderThumbnail = null;

		int itemType = getItemViewType(position);

		// The tag was set when this view was first inflated for the same type, so setting it again
		// leaves it unchanged.
		if (convertView != null) {
			if (itemType == ROW_TYPE_THUMBNAIL) {
				viewHolderThumbnail = (ViewHolderThumbnail) convertView.getTag();
				convertView.setTag(viewHolderThumbnail);
			} else if (itemType == ROW_TYPE_ALBUM) {
				viewHolderAlbum = (ViewHolderAlbum) convertView.getTag();
				convertView.setTag(viewHolderAlbum);
			} else if (itemType == ROW_TYPE_IMAGE) {
				viewHolderImage = (ViewHolderImage) convertView.getTag();
				convertView.setTag(viewHolderImage);
			} else {
				viewHolderText = (ViewHolderText) convertView.getTag();
				convertView.setTag(viewHolderText);
			}
		} else {
			if (itemType == ROW_TYPE_THUMBNAIL) {
				// Inflated against the parent so it gets the right layout params, but not
				// attached, because ListView attaches rows itself.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_facebook_feed_item_thumbnail, parent, false);
				viewHolderThumbnail = getViewHolderThumbnail(convertView);
				convertView.setTag(viewHolderThumbnail);
			} else if (itemType == ROW_TYPE_ALBUM) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_facebook_feed_item_album, parent, false);
				viewHolderAlbum = getViewHolderAlbum(convertView);
				convertView.setTag(viewHolderAlbum);
			} else if (itemType == ROW_TYPE_IMAGE) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_facebook_feed_item_image, parent, false);
				viewHolderImage = getViewHolderImage(convertView);
				convertView.setTag(viewHolderImage);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_facebook_feed_item, parent, false);
				viewHolderText = getViewHolderText(convertView);
				convertView.setTag(viewHolderText);
			}
		}

		// Unlike getItemViewType, this reads the position directly, so the position must lie
		// within the list.
		final FacebookPost facebookPost = mPostList.get(position);
		if (facebookPost != null) {
			
			// Preview rows show a video or link image, with its title and host, below the message.
			if (itemType == ROW_TYPE_THUMBNAIL) {
				// Find user/targetUser
				// An actor missing from the user list is shown without a name or picture.
				FacebookUser facebookUser = new FacebookUser();
				// Scans every user without stopping, so if several users share the actor id the
				// last one wins.
				if (mUserList != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getActorId() == mUserList.get(i).getId()) {
							facebookUser = mUserList.get(i);
						}
					}
				}
				// The target id is a string, parsed to a long on every pass. A value that does not
				// parse keeps the target null, and the post is then shown with the actor alone.
				FacebookUser facebookTargetUser = null;
				if (mUserList != null && facebookPost.getTargetId() != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						try {
							long tmp = Long.valueOf(facebookPost.getTargetId());
							if (tmp == mUserList.get(i).getId()) {
								facebookTargetUser = mUserList.get(i);
							}
						} catch (Exception e) {
							facebookTargetUser = null;
						}
					}
				}
				// Find withTags
				FacebookUser facebookWithTagsUser = null;
				int facebookWithTagsUsersCount = 0;
				// Only the first tagged id is turned into a name; the others are only counted.
				// With tags A, B and C, and A in the user list, the line reads "with A and 2
				// others". If A is not in the list, no "with" text appears at all. getWithTags is
				// called without a guard, so it must return a list, which may be empty.
				if (mUserList != null && facebookPost.getWithTags().size() > 0) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getWithTags().get(0) == mUserList.get(i).getId()) {
							facebookWithTagsUser = mUserList.get(i);
							break;
						}
					}
					// Set even when the first tag matched no user, but in that case the count is
					// never shown.
					facebookWithTagsUsersCount = facebookPost.getWithTags().size() - 1;
				}
				
				// A non-null shield replaces the post body with a shield card. All the remaining
				// fields below are still bound.
				String shieldName = null;
				if (facebookPost.getShield() != null) {
					shieldName = facebookPost.getShield();
				}
				
				String myUserName = "";
				if (facebookUser.getName() != null) {
					myUserName = facebookUser.getName();
				}
				
				// Both visibilities are set on every bind because a recycled view may last have
				// shown the other card. A shield named Gold with actor Ann gives the title "Gold"
				// Shield and the subtitle Ann.
				if (shieldName != null) {
					viewHolderThumbnail.postLinearLayout.setVisibility(View.GONE);
					viewHolderThumbnail.shieldLinearLayout.setVisibility(View.VISIBLE);
					viewHolderThumbnail.shieldTitleTextView.setText("\"" + shieldName + "\" " + "Shield");
					viewHolderThumbnail.shieldSubtitleTextView.setText(myUserName);
				} else {
					viewHolderThumbnail.postLinearLayout.setVisibility(View.VISIBLE);
					viewHolderThumbnail.shieldLinearLayout.setVisibility(View.GONE);
				}
				
				// Like
				int likeCount = 0;
				// A post without like info shows a count of 0 and the inactive icon.
				if (facebookPost.getLikeInfo() != null) {
					likeCount = facebookPost.getLikeInfo().getLikeCount();
				}
				boolean isLiked = false;
				if (facebookPost.getLikeInfo() != null) {
					isLiked = facebookPost.getLikeInfo().isUserLikes();
				}
				// The icon is set in both states because a recycled row may still show the active
				// one.
				if (isLiked) {
					viewHolderThumbnail.likeImageView.setImageResource(R.drawable.ic_feed_like_active);
				} else {
					viewHolderThumbnail.likeImageView.setImageResource(R.drawable.ic_feed_like);
				}
				// Comment
				int commentCount = 0;
				// A post without comment info shows 0 comments.
				if (facebookPost.getCommentInfo() != null) {
					commentCount = facebookPost.getCommentInfo().getCommentCount();
				}
				// Time
				long date = 0;
				// An updated time of -1 means unknown and is replaced by 0, so the time text is
				// then formatted from Date(0).
				if (facebookPost.getUpdatedTime() != -1) {
					date = facebookPost.getUpdatedTime();
				}
				// Data Type
				String message = FacebookManager.getMessageForPost(facebookPost);
				// Video
				boolean isVideo = false;
				// A video URL makes this a video row, whatever link data the post also has.
				String videoImageUrl = FacebookManager.videoImageUrlForFacebookPost(facebookPost);
				String videoUrl = FacebookManager.videoUrlForFacebookPost(facebookPost);
				if (videoUrl != null) {
					isVideo = true;
				}
				// Link
				boolean isLink = false;
				String linkImageUrl = FacebookManager.linkImageUrlForFacebookPost(facebookPost);
				String linkUrl = FacebookManager.linkUrlForFacebookPost(facebookPost);
				// A link counts only when it has a preview image. A link without one falls through
				// to the plain layout with no preview block.
				if (linkImageUrl != null) {
					isLink = true;
				}
				
				// Builds an HTML fragment with the names in the accent colour and the joining
				// words in black, for example Ann > Bob with Cid and 1 other. The target part
				// appears only when the target was found in the user list.
				String userName = "";
				if (facebookUser.getName() != null) {
					userName += "<font color=\"#3289d4\">" + facebookUser.getName() + "</font>";
				}
				if (facebookTargetUser != null) {
					userName += "<font color=\"black\">" + " > " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookTargetUser.getName() + "</font>";
				}
				if (facebookWithTagsUser != null) {
					userName += "<font color=\"black\">" + " with " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookWithTagsUser.getName() + "</font>";
					// The count covers the tags after the first, so two tags add "and 1 other" and
					// a single tag adds nothing.
					if (facebookWithTagsUsersCount > 0) {
						if (facebookWithTagsUsersCount == 1) {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " other" + "</font>";
						} else {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " others" + "</font>";
						}
					}
				}
				
				// fromHtml turns the font tags into coloured spans on the name line.
				viewHolderThumbnail.nameTextView.setText(Html.fromHtml(userName));
				// The updated time is in seconds; multiplying by 1000L gives the milliseconds Date
				// expects, so 1400000000 becomes 1400000000000.
				viewHolderThumbnail.timeTextView.setText(DateFormat.dateToString(mContext, new Date(1000L * date)));
				// Only the &amp; entity is decoded. Other entities in the message are shown as
				// they are.
				viewHolderThumbnail.textTextView.setText(message.replace("&amp;", "&"));
				// MessageFormat puts the count into the localized pattern. With a plain {0}
				// argument it uses the locale's number format, so 1234 likes appear as 1,234 in an
				// English locale.
				viewHolderThumbnail.likeTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_like), likeCount));
				viewHolderThumbnail.commentTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_comment), commentCount));

				// A link tap reports the target's name when there is a target, otherwise the
				// actor's. A missing name is sent as an empty string.
				final String linkUserName;
				if (facebookTargetUser == null) {
					linkUserName = facebookUser.getName();
				} else {
					linkUserName = facebookTargetUser.getName();
				}
				// A new movement method is set on every bind so the captured name matches the post
				// now shown in this recycled view.
				viewHolderThumbnail.textTextView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethodListener() {
					@Override
					public void onLinkClicked(String url) {
						if (mListener != null) {
							if (linkUserName == null) {
								mListener.onLinkClicked(url, "");
							} else {
								mListener.onLinkClicked(url, linkUserName);
							}
						}
					}
				}));

				// Captured so the click handler changes the icon of this row's own view with no
				// lookup.
				final ImageView likeIv = viewHolderThumbnail.likeImageView;
				// With a listener present, this flips the liked flag on the post in the list,
				// swaps the icon at once, then reports the post. The like count text is not
				// changed here. A post without like info is still reported, but nothing flips.
				// Without a listener the tap has no effect.
				viewHolderThumbnail.likeLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							if (facebookPost.getLikeInfo() != null) {
								if (facebookPost.getLikeInfo().isUserLikes()) {
									mPostList.get(position).getLikeInfo().setUserLikes(false);
									likeIv.setImageResource(R.drawable.ic_feed_like);
								} else {
									mPostList.get(position).getLikeInfo().setUserLikes(true);
									likeIv.setImageResource(R.drawable.ic_feed_like_active);
								}
							}
							mListener.likeStatus(facebookPost);
						}
					}
				});
				// Starts the comments screen directly rather than through the listener. The post
				// id is passed only when the position is still in range and the post has an id;
				// otherwise the screen starts with no id extra.
				viewHolderThumbnail.commentLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CommentsActivity.class);
						if (mPostList != null && mPostList.size() > position && mPostList.get(position) != null && mPostList.get(position).getPostId() != null) {
							intent.putExtra("INTENT_COMMENT_ID", mPostList.get(position).getPostId());
						}
						mContext.startActivity(intent);
					}
				});
				// Both share taps only forward the post to the listener.
				viewHolderThumbnail.shareFacebookLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.facebookShare(facebookPost);
						}
					}
				});
				viewHolderThumbnail.shareTwitterLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.twitterShare(facebookPost);
						}
					}
				});

				// Set on every bind so a recycled row always shows the default comment icon.
				viewHolderThumbnail.commentImageView.setImageResource(R.drawable.ic_feed_comment);

				// Pixel sizes read from dimension resources. The top padding of the text block
				// depends on whether a preview is shown above it.
				int globalMetricSmall = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_small);
				int globalMetricMedium = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_medium);
				int globalMetricMicro = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_micro);
				// A video is chosen over a link when a post has both. The overlay marks the image
				// as a video; the link branch hides it again so a recycled row does not keep it.
				if (isVideo) {
					viewHolderThumbnail.thumbnailRelativeLayout.setVisibility(View.VISIBLE);
					viewHolderThumbnail.thumbnailImageViewOverlay.setVisibility(View.VISIBLE);
					viewHolderThumbnail.textLinearLayout.setPadding(globalMetricSmall, globalMetricMicro, globalMetricSmall, globalMetricMedium);
					// Opens the video URL in whatever app handles a view intent for it. videoUrl
					// is non-null in this branch.
					viewHolderThumbnail.thumbnailImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(videoUrl));
							mContext.startActivity(intent);
						}
					});

					mImageLoader.displayImage(videoImageUrl, viewHolderThumbnail.thumbnailImageView, mDisplayImageOptions, mImageLoadingListener);
					// The title and host are shown only when the attachment has a name. Otherwise
					// both are cleared so a recycled row does not keep old text.
					if (facebookPost != null && facebookPost.getAttachment() != null && facebookPost.getAttachment().getName() != null) {
						viewHolderThumbnail.thumbnailTextView.setText(facebookPost.getAttachment().getName());
						try {
							String host = new URL(videoUrl).getHost();
							if (host.contains("www.")) {
								host = host.replace("www.", "");
							}
							viewHolderThumbnail.thumbnailHostTextView.setText(host);
						} catch (MalformedURLException e) {
							viewHolderThumbnail.thumbnailHostTextView.setText("");
						}
					} else {
						viewHolderThumbnail.thumbnailTextView.setText("");
						viewHolderThumbnail.thumbnailHostTextView.setText("");
					}
				} else if (isLink) {
					viewHolderThumbnail.thumbnailRelativeLayout.setVisibility(View.VISIBLE);
					viewHolderThumbnail.thumbnailImageViewOverlay.setVisibility(View.GONE);
					viewHolderThumbnail.textLinearLayout.setPadding(globalMetricSmall, globalMetricMicro, globalMetricSmall, globalMetricMedium);
					// Link previews open in the app's own web view screen with an empty title, not
					// in an outside browser.
					viewHolderThumbnail.thumbnailImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebViewActivity.class);
							intent.putExtra("INTENT_WEBVIEW_URL", linkUrl);
							intent.putExtra("INTENT_WEBVIEW_TITLE", "");
							mContext.startActivity(intent);
						}
					});

					// The preview image uses the plain options, not the rounded album ones.
					mImageLoader.displayImage(linkImageUrl, viewHolderThumbnail.thumbnailImageView, mDisplayImageOptions, mImageLoadingListener);
					if (facebookPost != null && facebookPost.getAttachment() != null && facebookPost.getAttachment().getName() != null) {
						viewHolderThumbnail.thumbnailTextView.setText(facebookPost.getAttachment().getName());
						try {
							String host = new URL(linkUrl).getHost();
							if (host.contains("www.")) {
								host = host.replace("www.", "");
							}
							viewHolderThumbnail.thumbnailHostTextView.setText(host);
						} catch (MalformedURLException e) {
							viewHolderThumbnail.thumbnailHostTextView.setText("");
						}
					} else {
						viewHolderThumbnail.thumbnailTextView.setText("");
						viewHolderThumbnail.thumbnailHostTextView.setText("");
					}
				} else {
					// No media: the whole preview block is hidden and the text gets no top
					// padding.
					viewHolderThumbnail.thumbnailRelativeLayout.setVisibility(View.GONE);
					viewHolderThumbnail.textLinearLayout.setPadding(globalMetricSmall, 0, globalMetricSmall, globalMetricMedium);
				}

				// An actor with no picture, including one not found in the user list, passes an
				// empty URI, which the loader answers with the placeholder image.
				String profileImageUrl = "";
				if (facebookUser.getProfilePicture() != null && facebookUser.getProfilePicture().getUrl() != null) {
					profileImageUrl = facebookUser.getProfilePicture().getUrl();
				}

				mImageLoader.displayImage(profileImageUrl, viewHolderThumbnail.avatarImageView, mDisplayImageOptions, mImageLoadingListener);
			} else if (itemType == ROW_TYPE_ALBUM) {
				// Find user/targetUser
				FacebookUser facebookUser = new FacebookUser();
				// Actor, target and tag lookups follow the same rules as in the preview branch:
				// the last matching actor wins, a target id that does not parse gives no target,
				// and only the first tag is named.
				if (mUserList != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getActorId() == mUserList.get(i).getId()) {
							facebookUser = mUserList.get(i);
						}
					}
				}
				FacebookUser facebookTargetUser = null;
				if (mUserList != null && facebookPost.getTargetId() != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						try {
							long tmp = Long.valueOf(facebookPost.getTargetId());
							if (tmp == mUserList.get(i).getId()) {
								facebookTargetUser = mUserList.get(i);
							}
						} catch (Exception e) {
							facebookTargetUser = null;
						}
					}
				}
				// Find withTags
				FacebookUser facebookWithTagsUser = null;
				int facebookWithTagsUsersCount = 0;
				if (mUserList != null && facebookPost.getWithTags().size() > 0) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getWithTags().get(0) == mUserList.get(i).getId()) {
							facebookWithTagsUser = mUserList.get(i);
							break;
						}
					}
					facebookWithTagsUsersCount = facebookPost.getWithTags().size() - 1;
				}
				
				String shieldName = null;
				if (facebookPost.getShield() != null) {
					shieldName = facebookPost.getShield();
				}
				
				String myUserName = "";
				if (facebookUser.getName() != null) {
					myUserName = facebookUser.getName();
				}
				
				// Shield handling matches the other row types; the album fields are still bound
				// while the shield card is shown.
				if (shieldName != null) {
					viewHolderAlbum.postLinearLayout.setVisibility(View.GONE);
					viewHolderAlbum.shieldLinearLayout.setVisibility(View.VISIBLE);
					viewHolderAlbum.shieldTitleTextView.setText("\"" + shieldName + "\" " + "Shield");
					viewHolderAlbum.shieldSubtitleTextView.setText(myUserName);
				} else {
					viewHolderAlbum.postLinearLayout.setVisibility(View.VISIBLE);
					viewHolderAlbum.shieldLinearLayout.setVisibility(View.GONE);
				}
				
				// Like
				int likeCount = 0;
				if (facebookPost.getLikeInfo() != null) {
					likeCount = facebookPost.getLikeInfo().getLikeCount();
				}
				boolean isLiked = false;
				if (facebookPost.getLikeInfo() != null) {
					isLiked = facebookPost.getLikeInfo().isUserLikes();
				}
				if (isLiked) {
					viewHolderAlbum.likeImageView.setImageResource(R.drawable.ic_feed_like_active);
				} else {
					viewHolderAlbum.likeImageView.setImageResource(R.drawable.ic_feed_like);
				}
				// Comment
				int commentCount = 0;
				if (facebookPost.getCommentInfo() != null) {
					commentCount = facebookPost.getCommentInfo().getCommentCount();
				}
				// Time
				long date = 0;
				if (facebookPost.getUpdatedTime() != -1) {
					date = facebookPost.getUpdatedTime();
				}
				// Data Type
				String message = FacebookManager.getMessageForPost(facebookPost);
				// Album rows require the post to have an attachment. The caption goes first when
				// it is non-empty and differs from the message, then the attachment name goes
				// above it. So message Hi, caption Trip and name Summer give Summer, Trip and Hi
				// on three lines.
				String attachmentCaption = facebookPost.getAttachment().getCaption();
				if (attachmentCaption != null && attachmentCaption.length() > 0 && !attachmentCaption.equals(message)) {
					message = attachmentCaption + "\n" + message;
				}
				String attachmentName = facebookPost.getAttachment().getName();
				if (attachmentName != null && attachmentName.length() > 0) {
					message = attachmentName + "\n" + message;
				}
				// Album
				boolean isImageAlbum = false;
				// Collects URLs from loaded full photos, one per album photo that yields one.
				ArrayList<String> albumImageUrl = new ArrayList<String>();
				// URLs taken from the post itself. They are used until every album photo has a
				// loaded full photo.
				ArrayList<String> albumImageUrlHelp = FacebookManager.albumUrlsForFacebookPost(facebookPost);
				// A non-empty URL list from the post makes the row an album candidate; the URL
				// count below makes the final decision.
				if (albumImageUrlHelp != null && albumImageUrlHelp.size() > 0) {
					isImageAlbum = true;
				}
				if(isImageAlbum){
					if(mFullPhotoList != null){
						// Prefer the widest loaded image of each album photo
						List<FacebookFullPhoto> albumPhoto = findAlbumByPost(facebookPost);
						// Takes the widest image of each matched photo. Widths 320, 720 and 480
						// pick the 720 source, and among equal widths the first wins because the
						// compare is strict. If every width is 0, an empty URL is added. A photo
						// with no image versions uses its big source instead, and is skipped if
						// that is null too.
						for (int i = 0; i < albumPhoto.size(); i++) {
							if (albumPhoto.get(i).getImages() != null && albumPhoto.get(i).getImages().size() != 0) {
								long width = 0;
								String url = "";
								for (int j = 0; j < albumPhoto.get(i).getImages().size(); j++) {
									if(width < albumPhoto.get(i).getImages().get(j).getWidth()){
										width = albumPhoto.get(i).getImages().get(j).getWidth();
										url = albumPhoto.get(i).getImages().get(j).getSrc();
									}
								}
								albumImageUrl.add(url);
							} else {
								if (albumPhoto.get(i).getSrcBig() != null) {
									albumImageUrl.add(albumPhoto.get(i).getSrcBig());
								}
							}
						}
						// Until every photo of the album has yielded a URL, the post's own URLs are
						// used instead.
						if(albumImageUrl.size() < albumImageUrlHelp.size()){
							// For example, a post with four URLs but only three matched full
							// photos shows the post's four URLs.
							albumImageUrl = albumImageUrlHelp;
						}
					}else {
						// With no full photos loaded at all, the post's URLs are used as they are.
						albumImageUrl = albumImageUrlHelp;
					}
				}
				final ArrayList<String> albumImageUrlFin = albumImageUrl;
				// Fewer than two URLs show no grid, so a post with a single photo URL is shown as
				// text only in this layout.
				if(albumImageUrlFin.size() < 2){
					isImageAlbum = false;
				}
				// Keeps the replace call below from running on a null message.
				if (message == null) {
					message = "";
				}

				String userName = "";
				if (facebookUser.getName() != null) {
					userName += "<font color=\"#3289d4\">" + facebookUser.getName() + "</font>";
				}
				if (facebookTargetUser != null) {
					userName += "<font color=\"black\">" + " > " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookTargetUser.getName() + "</font>";
				}
				if (facebookWithTagsUser != null) {
					userName += "<font color=\"black\">" + " with " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookWithTagsUser.getName() + "</font>";
					if (facebookWithTagsUsersCount > 0) {
						if (facebookWithTagsUsersCount == 1) {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " other" + "</font>";
						} else {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " others" + "</font>";
						}
					}
				}
				
				viewHolderAlbum.nameTextView.setText(Html.fromHtml(userName));
				viewHolderAlbum.timeTextView.setText(DateFormat.dateToString(mContext, new Date(1000L * date)));
				// Decodes the same single entity as the preview row does.
				viewHolderAlbum.textTextView.setText(message.replace("&amp;", "&"));
				viewHolderAlbum.likeTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_like), likeCount));
				viewHolderAlbum.commentTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_comment), commentCount));

				final String linkUserName;
				if (facebookTargetUser == null) {
					linkUserName = facebookUser.getName();
				} else {
					linkUserName = facebookTargetUser.getName();
				}
				// Same link reporting as the preview row: the target's name if there is a target,
				// otherwise the actor's, and an empty string for a missing name.
				viewHolderAlbum.textTextView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethodListener() {
					@Override
					public void onLinkClicked(String url) {
						if (mListener != null) {
							if (linkUserName == null) {
								mListener.onLinkClicked(url, "");
							} else {
								mListener.onLinkClicked(url, linkUserName);
							}
						}
					}
				}));

				final ImageView likeIv = viewHolderAlbum.likeImageView;
				// Flips the liked flag and icon and reports the post, exactly as in the preview
				// row.
				viewHolderAlbum.likeLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							if(facebookPost.getLikeInfo() != null){
								if (facebookPost.getLikeInfo().isUserLikes()) {
									mPostList.get(position).getLikeInfo().setUserLikes(false);
									likeIv.setImageResource(R.drawable.ic_feed_like);
								} else {
									mPostList.get(position).getLikeInfo().setUserLikes(true);
									likeIv.setImageResource(R.drawable.ic_feed_like_active);
								}
							}
							mListener.likeStatus(facebookPost);
						}
					}
				});
				
				viewHolderAlbum.commentLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CommentsActivity.class);
						if (mPostList != null && mPostList.size() > position && mPostList.get(position) != null && mPostList.get(position).getPostId() != null) {
							intent.putExtra("INTENT_COMMENT_ID", mPostList.get(position).getPostId());
						}
						mContext.startActivity(intent);
					}
				});
				viewHolderAlbum.shareFacebookLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.facebookShare(facebookPost);
						}
					}
				});
				viewHolderAlbum.shareTwitterLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.twitterShare(facebookPost);
						}
					}
				});

				viewHolderAlbum.commentImageView.setImageResource(R.drawable.ic_feed_comment);

				int globalMetricSmall = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_small);
				int globalMetricMedium = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_medium);
				// Shows the grid and gives the text top padding. A tap opens the gallery with the
				// URLs chosen for this row, together with the post's photo fbids and pids.
				if (isImageAlbum) {
					viewHolderAlbum.albumLinearLayout.setVisibility(View.VISIBLE);
					viewHolderAlbum.textLinearLayout.setPadding(globalMetricSmall, globalMetricMedium, globalMetricSmall, globalMetricMedium);
					viewHolderAlbum.albumLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id lists are read from the post when the tap happens, while the
							// URL list is the one chosen when the row was bound.
							ArrayList<String> fbids = FacebookManager.getPostAlbumFbid(facebookPost);
							ArrayList<String> PidsLoaded = FacebookManager.getPostAlbumPid(facebookPost);
							Intent intent = new Intent(mContext, GalleryActivity.class);
							intent.putStringArrayListExtra("INTENT_IMAGE_URL", albumImageUrlFin);
							intent.putStringArrayListExtra("INTENT_IMAGE_NONLOADED_FBIDS", fbids);
							intent.putStringArrayListExtra("INTENT_IMAGE_LOADED_PIDS", PidsLoaded);
							mContext.startActivity(intent);
						}
					});

					// Tiles are filled by count: 2 URLs use tiles 1 and 3, 3 URLs use tiles 1, 3
					// and 4, and 4 or more use all four tiles with only the first four URLs.
					if (albumImageUrl.size() == 2) {
						viewHolderAlbum.albumImageView2.setVisibility(View.GONE);
						viewHolderAlbum.albumImageView4.setVisibility(View.GONE);
						viewHolderAlbum.albumImageView1.setVisibility(View.VISIBLE);
						viewHolderAlbum.albumImageView3.setVisibility(View.VISIBLE);

						// Album tiles use the rounded options; the avatar below keeps the plain
						// ones.
						mImageLoader.displayImage(albumImageUrl.get(0), viewHolderAlbum.albumImageView1, mDisplayImageOptionsAlbum, mImageLoadingListener);
						mImageLoader.displayImage(albumImageUrl.get(1), viewHolderAlbum.albumImageView3, mDisplayImageOptionsAlbum, mImageLoadingListener);
					} else if (albumImageUrl.size() == 3) {
						viewHolderAlbum.albumImageView2.setVisibility(View.GONE);
						viewHolderAlbum.albumImageView4.setVisibility(View.VISIBLE);
						viewHolderAlbum.albumImageView1.setVisibility(View.VISIBLE);
						viewHolderAlbum.albumImageView3.setVisibility(View.VISIBLE);

						mImageLoader.displayImage(albumImageUrl.get(0), viewHolderAlbum.albumImageView1, mDisplayImageOptionsAlbum, mImageLoadingListener);
						mImageLoader.displayImage(albumImageUrl.get(1), viewHolderAlbum.albumImageView3, mDisplayImageOptionsAlbum, mImageLoadingListener);
						mImageLoader.displayImage(albumImageUrl.get(2), viewHolderAlbum.albumImageView4, mDisplayImageOptionsAlbum, mImageLoadingListener);
					} else if (albumImageUrl.size() >= 4) {
						viewHolderAlbum.albumImageView2.setVisibility(View.VISIBLE);
						viewHolderAlbum.albumImageView4.setVisibility(View.VISIBLE);
						viewHolderAlbum.albumImageView1.setVisibility(View.VISIBLE);
						viewHolderAlbum.albumImageView3.setVisibility(View.VISIBLE);

						mImageLoader.displayImage(albumImageUrl.get(0), viewHolderAlbum.albumImageView1, mDisplayImageOptionsAlbum, mImageLoadingListener);
						mImageLoader.displayImage(albumImageUrl.get(1), viewHolderAlbum.albumImageView2, mDisplayImageOptionsAlbum, mImageLoadingListener);
						mImageLoader.displayImage(albumImageUrl.get(2), viewHolderAlbum.albumImageView3, mDisplayImageOptionsAlbum, mImageLoadingListener);
						mImageLoader.displayImage(albumImageUrl.get(3), viewHolderAlbum.albumImageView4, mDisplayImageOptionsAlbum, mImageLoadingListener);
					}

				} else {
					// Also reached when the post had URLs but fewer than two remained.
					viewHolderAlbum.albumLinearLayout.setVisibility(View.GONE);
					viewHolderAlbum.textLinearLayout.setPadding(globalMetricSmall, 0, globalMetricSmall, globalMetricMedium);
				}

				String profileImageUrl = "";
				if (facebookUser.getProfilePicture() != null && facebookUser.getProfilePicture().getUrl() != null) {
					profileImageUrl = facebookUser.getProfilePicture().getUrl();
				}

				mImageLoader.displayImage(profileImageUrl, viewHolderAlbum.avatarImageView, mDisplayImageOptions, mImageLoadingListener);
			} else if(itemType == ROW_TYPE_IMAGE){
				// Find user/targetUser
				FacebookUser facebookUser = new FacebookUser();
				// Uses the same actor, target and tag lookups as the other row types.
				if (mUserList != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getActorId() == mUserList.get(i).getId()) {
							facebookUser = mUserList.get(i);
						}
					}
				}
				FacebookUser facebookTargetUser = null;
				if (mUserList != null && facebookPost.getTargetId() != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						try {
							long tmp = Long.valueOf(facebookPost.getTargetId());
							if (tmp == mUserList.get(i).getId()) {
								facebookTargetUser = mUserList.get(i);
							}
						} catch (Exception e) {
							facebookTargetUser = null;
						}
					}
				}
				// Find withTags
				FacebookUser facebookWithTagsUser = null;
				int facebookWithTagsUsersCount = 0;
				if (mUserList != null && facebookPost.getWithTags().size() > 0) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getWithTags().get(0) == mUserList.get(i).getId()) {
							facebookWithTagsUser = mUserList.get(i);
							break;
						}
					}
					facebookWithTagsUsersCount = facebookPost.getWithTags().size() - 1;
				}
				
				String shieldName = null;
				if (facebookPost.getShield() != null) {
					shieldName = facebookPost.getShield();
				}
				
				String myUserName = "";
				if (facebookUser.getName() != null) {
					myUserName = facebookUser.getName();
				}
				
				if (shieldName != null) {
					viewHolderImage.postLinearLayout.setVisibility(View.GONE);
					viewHolderImage.shieldLinearLayout.setVisibility(View.VISIBLE);
					viewHolderImage.shieldTitleTextView.setText("\"" + shieldName + "\" " + "Shield");
					viewHolderImage.shieldSubtitleTextView.setText(myUserName);
				} else {
					viewHolderImage.postLinearLayout.setVisibility(View.VISIBLE);
					viewHolderImage.shieldLinearLayout.setVisibility(View.GONE);
				}
				
				// Like
				int likeCount = 0;
				if (facebookPost.getLikeInfo() != null) {
					likeCount = facebookPost.getLikeInfo().getLikeCount();
				}
				boolean isLiked = false;
				if (facebookPost.getLikeInfo() != null) {
					isLiked = facebookPost.getLikeInfo().isUserLikes();
				}
				if (isLiked) {
					viewHolderImage.likeImageView.setImageResource(R.drawable.ic_feed_like_active);
				} else {
					viewHolderImage.likeImageView.setImageResource(R.drawable.ic_feed_like);
				}
				// Comment
				int commentCount = 0;
				if (facebookPost.getCommentInfo() != null) {
					commentCount = facebookPost.getCommentInfo().getCommentCount();
				}
				// Time
				long date = 0;
				if (facebookPost.getUpdatedTime() != -1) {
					date = facebookPost.getUpdatedTime();
				}
				// Data Type
				String message = FacebookManager.getMessageForPost(facebookPost);
				// Image
				boolean isImage = false;
				String imageUrl = "";
				// The post's own image URL decides whether an image is shown at all; a loaded full
				// photo only changes which URL is used.
				String help = FacebookManager.imageUrlForFacebookPost(facebookPost);
				if (help != null) {
					isImage = true;
				}
				if (isImage) {
					if (mFullPhotoList != null) {
						// Prefer the widest loaded image of the photo
						FacebookFullPhoto photo = findPhotoByPost(facebookPost);
						// When full photos exist but none matches this post's pid, the post's URL
						// is used. A matched photo with neither image versions nor a big source
						// leaves the URL empty, so the placeholder is shown.
						if (photo != null) {
							if (photo.getImages() != null && photo.getImages().size() != 0) {
								long width = 0;
								for (int j = 0; j < photo.getImages().size(); j++) {
									if(width < photo.getImages().get(j).getWidth()){
										width = photo.getImages().get(j).getWidth();
										imageUrl = photo.getImages().get(j).getSrc();
									}
								}
							} else {
								if (photo.getSrcBig() != null) {
									imageUrl = photo.getSrcBig();
								}
							}
						} else {
							imageUrl = help;
						}
					} else {
						imageUrl = help;
					}
				}
				
				// Copied into a separate local for the click handler, which can only capture a
				// variable that is never reassigned.
				String imagUrlIntent = imageUrl;
				if (message == null) {
					message = "";
				}

				String userName = "";
				if (facebookUser.getName() != null) {
					userName += "<font color=\"#3289d4\">" + facebookUser.getName() + "</font>";
				}
				if (facebookTargetUser != null) {
					userName += "<font color=\"black\">" + " > " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookTargetUser.getName() + "</font>";
				}
				if (facebookWithTagsUser != null) {
					userName += "<font color=\"black\">" + " with " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookWithTagsUser.getName() + "</font>";
					if (facebookWithTagsUsersCount > 0) {
						if (facebookWithTagsUsersCount == 1) {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " other" + "</font>";
						} else {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " others" + "</font>";
						}
					}
				}
				
				viewHolderImage.nameTextView.setText(Html.fromHtml(userName));
				viewHolderImage.timeTextView.setText(DateFormat.dateToString(mContext, new Date(1000L * date)));
				viewHolderImage.textTextView.setText(message.replace("&amp;", "&"));
				viewHolderImage.likeTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_like), likeCount));
				viewHolderImage.commentTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_comment), commentCount));

				final String linkUserName;
				if (facebookTargetUser == null) {
					linkUserName = facebookUser.getName();
				} else {
					linkUserName = facebookTargetUser.getName();
				}
				viewHolderImage.textTextView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethodListener() {
					@Override
					public void onLinkClicked(String url) {
						if (mListener != null) {
							if (linkUserName == null) {
								mListener.onLinkClicked(url, "");
							} else {
								mListener.onLinkClicked(url, linkUserName);
							}
						}
					}
				}));

				final ImageView likeIv = viewHolderImage.likeImageView;
				viewHolderImage.likeLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							if(facebookPost.getLikeInfo() != null){
								if (facebookPost.getLikeInfo().isUserLikes()) {
									mPostList.get(position).getLikeInfo().setUserLikes(false);
									likeIv.setImageResource(R.drawable.ic_feed_like);
								} else {
									mPostList.get(position).getLikeInfo().setUserLikes(true);
									likeIv.setImageResource(R.drawable.ic_feed_like_active);
								}
							}
							mListener.likeStatus(facebookPost);
						}
					}
				});
				viewHolderImage.commentLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CommentsActivity.class);
						if (mPostList != null && mPostList.size() > position && mPostList.get(position) != null && mPostList.get(position).getPostId() != null) {
							intent.putExtra("INTENT_COMMENT_ID", mPostList.get(position).getPostId());
						}
						mContext.startActivity(intent);
					}
				});
				viewHolderImage.shareFacebookLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.facebookShare(facebookPost);
						}
					}
				});
				viewHolderImage.shareTwitterLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.twitterShare(facebookPost);
						}
					}
				});

				viewHolderImage.commentImageView.setImageResource(R.drawable.ic_feed_comment);

				int globalMetricSmall = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_small);
				int globalMetricMedium = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_medium);
				if (isImage) {
					viewHolderImage.imageImageView.setVisibility(View.VISIBLE);
					
					viewHolderImage.textLinearLayout.setPadding(globalMetricSmall, globalMetricMedium, globalMetricSmall, globalMetricMedium);
					// Opens the gallery with a one-item list holding the URL chosen for this row.
					viewHolderImage.imageImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<String> url = new ArrayList<String>();
							Intent intent = new Intent(mContext, GalleryActivity.class);
							url.add(imagUrlIntent);
							intent.putExtra("INTENT_IMAGE_URL", url);
							mContext.startActivity(intent);
						}
					});

					// Loaded with the plain options, so the single image has square corners.
					mImageLoader.displayImage(imageUrl, viewHolderImage.imageImageView, mDisplayImageOptions, mImageLoadingListener);
					// Sets the image height to the display width minus 10 pixels, so the height
					// follows the screen width. A display 1080 pixels wide gives a height of 1070.
					WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

					Display display = wm.getDefaultDisplay();
					viewHolderImage.imageImageView.getLayoutParams().height = display.getWidth()-10;
				} else {
					// Hiding the image view keeps a recycled row from showing the last post's
					// image.
					viewHolderImage.imageImageView.setVisibility(View.GONE);
					viewHolderImage.textLinearLayout.setPadding(globalMetricSmall, 0, globalMetricSmall, globalMetricMedium);
				}

				String profileImageUrl = "";
				if (facebookUser.getProfilePicture() != null && facebookUser.getProfilePicture().getUrl() != null) {
					profileImageUrl = facebookUser.getProfilePicture().getUrl();
				}

				mImageLoader.displayImage(profileImageUrl, viewHolderImage.avatarImageView, mDisplayImageOptions, mImageLoadingListener);
			} else {
				// Find user/targetUser
				FacebookUser facebookUser = new FacebookUser();
				// Text rows run the same user, shield, like, comment and time logic as the other
				// rows, but have no media.
				if (mUserList != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getActorId() == mUserList.get(i).getId()) {
							facebookUser = mUserList.get(i);
						}
					}
				}
				FacebookUser facebookTargetUser = null;
				if (mUserList != null && facebookPost.getTargetId() != null) {
					for (int i = 0; i < mUserList.size(); i++) {
						try {
							long tmp = Long.valueOf(facebookPost.getTargetId());
							if (tmp == mUserList.get(i).getId()) {
								facebookTargetUser = mUserList.get(i);
							}
						} catch (Exception e) {
							facebookTargetUser = null;
						}
					}
				}
				// Find withTags
				FacebookUser facebookWithTagsUser = null;
				int facebookWithTagsUsersCount = 0;
				if (mUserList != null && facebookPost.getWithTags().size() > 0) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (facebookPost.getWithTags().get(0) == mUserList.get(i).getId()) {
							facebookWithTagsUser = mUserList.get(i);
							break;
						}
					}
					facebookWithTagsUsersCount = facebookPost.getWithTags().size() - 1;
				}
				
				String shieldName = null;
				if (facebookPost.getShield() != null) {
					shieldName = facebookPost.getShield();
				}
				
				String myUserName = "";
				if (facebookUser.getName() != null) {
					myUserName = facebookUser.getName();
				}
				
				if (shieldName != null) {
					viewHolderText.postLinearLayout.setVisibility(View.GONE);
					viewHolderText.shieldLinearLayout.setVisibility(View.VISIBLE);
					viewHolderText.shieldTitleTextView.setText("\"" + shieldName + "\" " + "Shield");
					viewHolderText.shieldSubtitleTextView.setText(myUserName);
				} else {
					viewHolderText.postLinearLayout.setVisibility(View.VISIBLE);
					viewHolderText.shieldLinearLayout.setVisibility(View.GONE);
				}
				
				// Like
				int likeCount = 0;
				if (facebookPost.getLikeInfo() != null) {
					likeCount = facebookPost.getLikeInfo().getLikeCount();
				}
				boolean isLiked = false;
				if (facebookPost.getLikeInfo() != null) {
					isLiked = facebookPost.getLikeInfo().isUserLikes();
				}
				if (isLiked) {
					viewHolderText.likeImageView.setImageResource(R.drawable.ic_feed_like_active);
				} else {
					viewHolderText.likeImageView.setImageResource(R.drawable.ic_feed_like);
				}
				// Comment
				int commentCount = 0;
				if (facebookPost.getCommentInfo() != null) {
					commentCount = facebookPost.getCommentInfo().getCommentCount();
				}
				// Time
				long date = 0;
				if (facebookPost.getUpdatedTime() != -1) {
					date = facebookPost.getUpdatedTime();
				}
				// Data Type
				String message = FacebookManager.getMessageForPost(facebookPost);

				// As in the preview row, the message is not defaulted to an empty string here, so
				// getMessageForPost must return non-null for these rows.
				String userName = "";
				if (facebookUser.getName() != null) {
					userName += "<font color=\"#3289d4\">" + facebookUser.getName() + "</font>";
				}
				if (facebookTargetUser != null) {
					userName += "<font color=\"black\">" + " > " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookTargetUser.getName() + "</font>";
				}
				if (facebookWithTagsUser != null) {
					userName += "<font color=\"black\">" + " with " + "</font>";
					userName += "<font color=\"#3289d4\">" + facebookWithTagsUser.getName() + "</font>";
					if (facebookWithTagsUsersCount > 0) {
						if (facebookWithTagsUsersCount == 1) {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " other" + "</font>";
						} else {
							userName += "<font color=\"black\">" + " and " + facebookWithTagsUsersCount + " others" + "</font>";
						}
					}
				}
				
				viewHolderText.nameTextView.setText(Html.fromHtml(userName));
				viewHolderText.timeTextView.setText(DateFormat.dateToString(mContext, new Date(1000L * date)));
				viewHolderText.textTextView.setText(message.replace("&amp;", "&"));
				viewHolderText.likeTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_like), likeCount));
				viewHolderText.commentTextView.setText(MessageFormat.format(mContext.getString(R.string.fragment_facebook_feed_comment), commentCount));

				final String linkUserName;
				if (facebookTargetUser == null) {
					linkUserName = facebookUser.getName();
				} else {
					linkUserName = facebookTargetUser.getName();
				}
				viewHolderText.textTextView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethodListener() {
					@Override
					public void onLinkClicked(String url) {
						if (mListener != null) {
							if (linkUserName == null) {
								mListener.onLinkClicked(url, "");
							} else {
								mListener.onLinkClicked(url, linkUserName);
							}
						}
					}
				}));

				final ImageView likeIv = viewHolderText.likeImageView;
				viewHolderText.likeLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							if(facebookPost.getLikeInfo() != null){
								if (facebookPost.getLikeInfo().isUserLikes()) {
									mPostList.get(position).getLikeInfo().setUserLikes(false);
									likeIv.setImageResource(R.drawable.ic_feed_like);
								} else {
									mPostList.get(position).getLikeInfo().setUserLikes(true);
									likeIv.setImageResource(R.drawable.ic_feed_like_active);
								}
							}
							mListener.likeStatus(facebookPost);
						}
					}
				});
				viewHolderText.commentLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CommentsActivity.class);
						if (mPostList != null && mPostList.size() > position && mPostList.get(position) != null && mPostList.get(position).getPostId() != null) {
							intent.putExtra("INTENT_COMMENT_ID", mPostList.get(position).getPostId());
						}
						mContext.startActivity(intent);
					}
				});
				viewHolderText.shareFacebookLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.facebookShare(facebookPost);
						}
					}
				});
				viewHolderText.shareTwitterLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.twitterShare(facebookPost);
						}
					}
				});

				viewHolderText.commentImageView.setImageResource(R.drawable.ic_feed_comment);

				int globalMetricSmall = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_small);
				int globalMetricMedium = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_medium);
				// Text rows always use zero top padding, since nothing is shown above the text.
				viewHolderText.textLinearLayout.setPadding(globalMetricSmall, 0, globalMetricSmall, globalMetricMedium);

				String profileImageUrl = "";
				if (facebookUser.getProfilePicture() != null && facebookUser.getProfilePicture().getUrl() != null) {
					profileImageUrl = facebookUser.getProfilePicture().getUrl();
				}

				mImageLoader.displayImage(profileImageUrl, viewHolderText.avatarImageView, mDisplayImageOptions, mImageLoadingListener);
			}
		}

		return convertView;
	}

	/**
	 * The row count is the post list size. The list must be non-null here, whereas getItem returns
	 * null for a null list.
	 */
	@Override
	public int getCount() {
		return mPostList.size();
	}

	/**
	 * Returns the post at the position, or null when no list is set.
	 */
	@Override
	public Object getItem(int position) {
		return (mPostList != null) ? mPostList.get(position) : null;
	}

	/**
	 * Every row reports id 0, so row ids carry no meaning for this adapter.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the adapter's own list reference, so changes made through it show after
	 * notifyDataSetChanged.
	 */
	public List<FacebookPost> getList() {
		return mPostList;
	}

	/**
	 * Replaces the context, posts and users, then redraws. The full-photo list is kept, so photos
	 * loaded earlier still apply to posts with matching pids.
	 */
	public void refill(Context context, List<FacebookPost> postList, List<FacebookUser> userList) {
		mContext = context;
		mPostList = postList;
		mUserList = userList;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the full-photo list without notifying. The caller must trigger a redraw for rows
	 * already on screen to use the new URLs.
	 */
	public void setPhotos(List<FacebookFullPhoto> photoList){
		mFullPhotoList = photoList;
	}
	
	/**
	 * Appends photos and redraws; a null list is ignored. The first call copies into a new list
	 * owned by the adapter, but after setPhotos later appends go into the list the caller passed
	 * there. Duplicates are kept, and lookups return the earliest matching photo.
	 */
	public void refreshPhotos(List<FacebookFullPhoto> photoList){
		if(photoList != null){
			if(mFullPhotoList == null){
				mFullPhotoList = new ArrayList<FacebookFullPhoto>();
				mFullPhotoList.addAll(photoList);
				// Logs the total count after each append.
				Logcat.i("112211", String.valueOf(mFullPhotoList.size()));
				notifyDataSetChanged();
			}else{
				mFullPhotoList.addAll(photoList);
				Logcat.i("223344", String.valueOf(mFullPhotoList.size()));
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Linear search by pid, compared ignoring case. Returns the first match, or null when the post
	 * has no pid, no photo matches or no photos are loaded.
	 */
	private FacebookFullPhoto findPhotoByPost(FacebookPost post){
		FacebookFullPhoto help = null;
		if(post != null && mFullPhotoList != null){
			for(int i = 0; i < mFullPhotoList.size(); i++){
				help = mFullPhotoList.get(i);
				String pid = FacebookManager.getPostPid(post);
				if(pid != null && pid.equalsIgnoreCase(help.getPid())){
					return help;
				}
			}
		}		
		return null;
	}
	
	/**
	 * Lists the album's photos in the post's pid order, taking the first match for each pid. A pid
	 * with no loaded photo is skipped, so the result can be shorter than the post's URL list,
	 * which makes getView use the post's URLs instead. Returns an empty list, never null.
	 */
	private List<FacebookFullPhoto> findAlbumByPost(FacebookPost post){
		List<FacebookFullPhoto> help = new ArrayList<FacebookFullPhoto>();
		if(post != null && mFullPhotoList != null){
			List<String> pids = FacebookManager.getPostAlbumPid(post);
			if(pids != null){
				for(String pid: pids){
					for(int i = 0; i < mFullPhotoList.size(); i++){
						FacebookFullPhoto tmp = mFullPhotoList.get(i);
						if(pid != null && pid.equalsIgnoreCase(tmp.getPid())){
							help.add(tmp);
							break;
						}
					}
				}
			}
		}		
		return help;
	}
	
	/**
	 * Has an empty body; calling it has no effect.
	 */
	public void stop() {
	}

	/**
	 * Keeps a text row's child views so a reused row needs no findViewById calls. It is stored as
	 * the row's tag.
	 */
	static class ViewHolderText {
		TextView nameTextView;
		TextView timeTextView;
		TextView textTextView;
		TextView likeTextView;
		TextView commentTextView;
		TextView shieldTitleTextView;
		TextView shieldSubtitleTextView;

		ImageView avatarImageView;
		ImageView likeImageView;
		ImageView commentImageView;

		LinearLayout postLinearLayout;
		LinearLayout shieldLinearLayout;
		LinearLayout textLinearLayout;

		LinearLayout likeLinearLayout;
		LinearLayout commentLinearLayout;
		LinearLayout shareFacebookLinearLayout;
		LinearLayout shareTwitterLinearLayout;
	}

	/**
	 * The text holder's fields plus the single image view.
	 */
	static class ViewHolderImage {
		TextView nameTextView;
		TextView timeTextView;
		TextView textTextView;
		TextView likeTextView;
		TextView commentTextView;
		TextView shieldTitleTextView;
		TextView shieldSubtitleTextView;

		ImageView avatarImageView;
		ImageView likeImageView;
		ImageView commentImageView;
		ImageView imageImageView;

		LinearLayout postLinearLayout;
		LinearLayout shieldLinearLayout;
		LinearLayout textLinearLayout;

		LinearLayout likeLinearLayout;
		LinearLayout commentLinearLayout;
		LinearLayout shareFacebookLinearLayout;
		LinearLayout shareTwitterLinearLayout;
	}
	
	/**
	 * The text holder's fields plus the grid container and its four tiles.
	 */
	static class ViewHolderAlbum {
		TextView nameTextView;
		TextView timeTextView;
		TextView textTextView;
		TextView likeTextView;
		TextView commentTextView;
		TextView shieldTitleTextView;
		TextView shieldSubtitleTextView;

		ImageView avatarImageView;
		ImageView likeImageView;
		ImageView commentImageView;

		LinearLayout postLinearLayout;
		LinearLayout shieldLinearLayout;
		LinearLayout textLinearLayout;

		LinearLayout likeLinearLayout;
		LinearLayout commentLinearLayout;
		LinearLayout shareFacebookLinearLayout;
		LinearLayout shareTwitterLinearLayout;
		
		LinearLayout albumLinearLayout;
		ImageView albumImageView1;
		ImageView albumImageView2;
		ImageView albumImageView3;
		ImageView albumImageView4;
	}

	/**
	 * The text holder's fields plus the preview block: its container, image, overlay, title and
	 * host.
	 */
	static class ViewHolderThumbnail {
		TextView nameTextView;
		TextView timeTextView;
		TextView textTextView;
		TextView likeTextView;
		TextView commentTextView;
		TextView shieldTitleTextView;
		TextView shieldSubtitleTextView;
		TextView thumbnailTextView;
		TextView thumbnailHostTextView;

		ImageView avatarImageView;
		ImageView likeImageView;
		ImageView commentImageView;
		ImageView thumbnailImageView;
		ImageView thumbnailImageViewOverlay;

		LinearLayout postLinearLayout;
		LinearLayout shieldLinearLayout;
		LinearLayout textLinearLayout;

		LinearLayout likeLinearLayout;
		LinearLayout commentLinearLayout;
		LinearLayout shareFacebookLinearLayout;
		LinearLayout shareTwitterLinearLayout;

		RelativeLayout thumbnailRelativeLayout;
	}

	/**
	 * Looks up each child by id in a newly inflated text row. An id missing from the layout leaves
	 * that field null, and getView fails when it first uses the field.
	 */
	private ViewHolderText getViewHolderText(View v) {
		ViewHolderText holder = new ViewHolderText();
		holder.nameTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_name);
		holder.timeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_time);
		holder.textTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_text);
		holder.likeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_like_title);
		holder.commentTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_comment_title);
		holder.shieldTitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_title);
		holder.shieldSubtitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_subtitle);
		holder.avatarImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_avatar);
		holder.likeImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_like_icon);
		holder.commentImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_comment_icon);
		holder.postLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_post);
		holder.shieldLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_shield);
		holder.textLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_text_wrap);
		holder.likeLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_like);
		holder.commentLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_comment);
		holder.shareFacebookLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_facebook);
		holder.shareTwitterLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_twitter);
		return holder;
	}
	
	/**
	 * Same lookups as the text holder plus the album container and its four tile ids, all of which
	 * the album layout must contain.
	 */
	private ViewHolderAlbum getViewHolderAlbum(View v) {
		ViewHolderAlbum holder = new ViewHolderAlbum();
		holder.nameTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_name);
		holder.timeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_time);
		holder.textTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_text);
		holder.likeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_like_title);
		holder.commentTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_comment_title);
		holder.shieldTitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_title);
		holder.shieldSubtitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_subtitle);
		holder.avatarImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_avatar);
		holder.likeImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_like_icon);
		holder.commentImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_comment_icon);
		holder.postLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_post);
		holder.shieldLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_shield);
		holder.textLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_text_wrap);
		holder.likeLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_like);
		holder.commentLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_comment);
		holder.shareFacebookLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_facebook);
		holder.shareTwitterLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_twitter);
		holder.albumLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_album);
		holder.albumImageView1 = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_album_image1);
		holder.albumImageView2 = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_album_image2);
		holder.albumImageView3 = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_album_image3);
		holder.albumImageView4 = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_album_image4);
		return holder;
	}

	/**
	 * Same lookups as the text holder plus the preview container, image, overlay, title and host
	 * ids from the preview layout.
	 */
	private ViewHolderThumbnail getViewHolderThumbnail(View v) {
		ViewHolderThumbnail holder = new ViewHolderThumbnail();
		holder.nameTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_name);
		holder.timeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_time);
		holder.textTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_text);
		holder.likeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_like_title);
		holder.commentTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_comment_title);
		holder.shieldTitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_title);
		holder.shieldSubtitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_subtitle);
		holder.thumbnailTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_thumbnail_title);
		holder.thumbnailHostTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_thumbnail_host);
		holder.avatarImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_avatar);
		holder.likeImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_like_icon);
		holder.commentImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_comment_icon);
		holder.thumbnailImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_thumbnail_image);
		holder.thumbnailImageViewOverlay = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_thumbnail_overlay);
		holder.postLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_post);
		holder.shieldLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_shield);
		holder.textLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_text_wrap);
		holder.likeLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_like);
		holder.commentLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_comment);
		holder.shareFacebookLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_facebook);
		holder.shareTwitterLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_twitter);
		holder.thumbnailRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_facebook_feed_item_thumbnail);
		return holder;
	}
	
	/**
	 * Same lookups as the text holder plus the single image id from the image layout.
	 */
	private ViewHolderImage getViewHolderImage(View v) {
		ViewHolderImage holder = new ViewHolderImage();
		holder.nameTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_name);
		holder.timeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_time);
		holder.textTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_text);
		holder.likeTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_like_title);
		holder.commentTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_comment_title);
		holder.shieldTitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_title);
		holder.shieldSubtitleTextView = (TextView) v.findViewById(R.id.fragment_facebook_feed_item_shield_subtitle);
		holder.avatarImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_avatar);
		holder.likeImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_like_icon);
		holder.commentImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_comment_icon);
		holder.imageImageView = (ImageView) v.findViewById(R.id.fragment_facebook_feed_item_image);
		holder.postLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_post);
		holder.shieldLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_shield);
		holder.textLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_text_wrap);
		holder.likeLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_like);
		holder.commentLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_comment);
		holder.shareFacebookLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_facebook);
		holder.shareTwitterLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_facebook_feed_item_share_twitter);
		return holder;
	}

}
