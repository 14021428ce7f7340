/*
 * Binds a list of tweet entities to recycled rows of an Android list view. getView inflates the
 * row layout only when it gets no recycled view, and caches the row's child views in a ViewHolder
 * stored as the view's tag. On every call it fills that holder from the tweet at the position:
 * either a shield banner or the normal post header, the name and handle as HTML, a local
 * timestamp, counts, action icons, and images loaded asynchronously through the shared image
 * loader. Row taps and link taps go to the listener given at construction, and refill swaps the
 * list and context and triggers a redraw.
 */
package com.welredex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.welredex.android.R;
import com.welredex.android.entity.TwitterEntity;
import com.welredex.android.entity.TwitterMedia;
import com.welredex.android.listener.OnAnimateImageLoadingListener;
import com.welredex.android.utility.CustomLinkMovementMethod;
import com.welredex.android.utility.CustomLinkMovementMethodListener;
import com.welredex.android.utility.DateFormat;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TwitterFeedAdapter extends BaseAdapter {
	
	/**
	 * Used for inflation, resource lookups and string formatting; refill replaces it.
	 */
	private Context mContext;
	/**
	 * Receives every row action; each handler checks it for null, so with a null listener taps do
	 * nothing.
	 */
	private OnTwitterFeedAdapterListener mListener;
	/**
	 * Held by reference, not copied; getCount calls size() on it without a null check, so it must
	 * be non-null whenever the view asks for a count.
	 */
	private ArrayList<TwitterEntity> mTweetList;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoadingListener mImageLoadingListener;
	
	public TwitterFeedAdapter(Context context, ArrayList<TwitterEntity> tweetList, OnTwitterFeedAdapterListener listener) {
		mImageLoader = ImageLoader.getInstance();
		mContext = context;
		mTweetList = tweetList;
		mListener = listener;
		// One option set serves both avatar and attached image: a transparent stub while loading,
		// the placeholder photo for an empty URI or a failed load, with memory and disk caching.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
			.showStubImage(android.R.color.transparent)
			.showImageForEmptyUri(R.drawable.placeholder_photo)
			.showImageOnFail(R.drawable.placeholder_photo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		// A single loading listener instance is shared by every displayImage call.
		mImageLoadingListener = new OnAnimateImageLoadingListener();
	}

	@Override
	public int getCount() {
		return mTweetList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set, instead of throwing.
		return (mTweetList != null) ? mTweetList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView already carries its ViewHolder tag from an earlier call, so only
		// a new view needs inflating and its children looking up.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false lets the layout params come from the
			// parent while the list itself adds the row.
			view = inflater.inflate(R.layout.fragment_twitter_feed_item, parent, false);
			
			final ViewHolder holder = new ViewHolder();
			holder.nameTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_name);
			holder.timeTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_time);
			holder.textTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_text);
			holder.favouriteTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_favourite_title);
			holder.retweetTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_retweet_title);
			holder.shieldTitleTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_shield_title);
			holder.shieldSubtitleTextView = (TextView) view.findViewById(R.id.fragment_twitter_feed_item_shield_subtitle);
			holder.avatarImageView = (ImageView) view.findViewById(R.id.fragment_twitter_feed_item_avatar);
			holder.imageImageView = (ImageView) view.findViewById(R.id.fragment_twitter_feed_item_image);
			holder.favouriteImageView = (ImageView) view.findViewById(R.id.fragment_twitter_feed_item_favourite_icon);
			holder.retweetImageView = (ImageView) view.findViewById(R.id.fragment_twitter_feed_item_retweet_icon);
			holder.postLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_post);
			holder.shieldLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_shield);
			holder.textLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_text_wrap);
			holder.favouriteLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_favourite);
			holder.retweetLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_retweet);
			holder.shareFacebookLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_share_facebook);
			holder.shareTwitterLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_twitter_feed_item_share_twitter);
			// Later calls read this tag to reach the child views without calling findViewById
			// again.
			view.setTag(holder);
		}
		
		final TwitterEntity tweet = mTweetList.get(position);
		// For a null tweet the view is returned as is, still showing whatever a recycled row last
		// held.
		if (tweet != null) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			
			String shieldName = null;
			if (tweet.getShield() != null) shieldName = tweet.getShield();
			
			String userName = "";
			// getUser() must return non-null here and below; only the name inside it is checked.
			if (tweet.getUser().getName() != null) userName = tweet.getUser().getName();
			
			// A non-null shield switches the row to the banner: with shield "Gold" the title reads
			// "Gold" Shield in quotes, the user's name is the subtitle, and the post header is
			// hidden.
			if (shieldName != null) {
				holder.postLinearLayout.setVisibility(View.GONE);
				holder.shieldLinearLayout.setVisibility(View.VISIBLE);
				holder.shieldTitleTextView.setText(new StringBuilder("\"").append(shieldName).append("\" Shield").toString());
				holder.shieldSubtitleTextView.setText(userName);
			} else {
				holder.postLinearLayout.setVisibility(View.VISIBLE);
				holder.shieldLinearLayout.setVisibility(View.GONE);
			}
			
			String userDisplayName = "";
			// With name "Ann" and handle "ann" this builds a black "Ann" followed by a blue "
			// @ann"; with a null name the text starts with the space, and with both null it is
			// empty.
			if (tweet.getUser().getName() != null) userDisplayName = new StringBuilder("<font color=\"black\">")
					.append(tweet.getUser().getName()).append("</font>").toString();
			if (tweet.getUser().getScreenName() != null) userDisplayName = new StringBuilder(userDisplayName)
					.append(" <font color=\"#3289d4\">@").append(tweet.getUser().getScreenName())
					.append("</font>").toString();
			holder.nameTextView.setText(Html.fromHtml(userDisplayName));
			
			// Twitter Time
			SimpleDateFormat dateFormatterRAW = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// The raw timestamp is read as UTC wall-clock time.
			dateFormatterRAW.setTimeZone(TimeZone.getTimeZone("UTC")); // UTC -> Machine
			// CHANGE SimpleDateFormat TO UTC TIME ZONE (TME FROM TWITTER IS SEEN AS UTC)
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// Formatting with the device zone and then parsing with the same formatter gives back
			// the same instant: 12:00:00 UTC on a device at UTC+2 becomes the text 14:00:00 and
			// parses back to 12:00:00 UTC.
			dateFormatter.setTimeZone(TimeZone.getDefault()); // Machine -> Machine
			Date conv = null;
			try {
				conv = dateFormatterRAW.parse(tweet.getCreatedAt());
				String formattedDate = dateFormatter.format(conv);
				conv = dateFormatter.parse(formattedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// When the first parse fails, conv stays null and the time is cleared, so a recycled
			// row never keeps the previous row's time.
			if (conv != null) {
			holder.timeTextView.setText(DateFormat.dateToString(mContext, conv));
			} else {
				holder.timeTextView.setText("");
			}
			
			// Only "&amp;" is decoded here. getText() must be non-null.
			holder.textTextView.setText(tweet.getText().replace("&amp;", "&"));
			// MessageFormat puts the count into the resource pattern with locale grouping, so 1234
			// appears as "1,234" in English locales.
			holder.favouriteTextView.setText(MessageFormat.format(
					mContext.getString(R.string.fragment_twitter_feed_favourite),
					Integer.valueOf(tweet.getFavouriteCount())));
			holder.retweetTextView.setText(MessageFormat.format(
					mContext.getString(R.string.fragment_twitter_feed_retweet),
					Integer.valueOf(tweet.getRetweetCount())));
			
			try {
				final String linkUserName = tweet.getUser().getName();
				holder.textTextView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethodListener() {
					
					@Override
					public void onLinkClicked(String link) {
						if (mListener != null) {
							// A null name reaches the listener as an empty string, never as null.
							if (linkUserName == null) {
								mListener.onLinkClicked(link, "");
							} else {
								mListener.onLinkClicked(link, linkUserName);
							}
						}
					}
				}));
			} catch (Exception e) {
				
			}
			
			// Click listeners are replaced on every bind so that they act on this row's tweet
			// and holder, not on a recycled one's.
			holder.favouriteLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The listener is called before the icon is chosen, and the choice reads
						// the tweet's favourited flag after that call: true shows the plain icon,
						// false shows the active one.
						mListener.favoriteStatus(tweet);
						if (tweet.isFavoritedByUser()) {
							holder.favouriteImageView.setImageResource(R.drawable.ic_feed_favourite);
						} else {
							holder.favouriteImageView.setImageResource(R.drawable.ic_feed_favourite_active);
						}
					}
				}
			});
			
			holder.retweetLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// A tweet already retweeted ignores taps; otherwise the icon turns active
						// as soon as the request is passed on.
						if (!tweet.isRetweetedByUser()) {
							mListener.retweetStatus(tweet);
							holder.retweetImageView.setImageResource(R.drawable.ic_feed_retweet_active);
						}
					}
				}
			});
			
			
			holder.shareFacebookLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.facebookShare(tweet);
					}
				}
			});
			
			holder.shareTwitterLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.twitterShare(tweet);
					}
				}
			});
			
			// Icons are reset from the tweet's flags on every bind, because a recycled row still
			// shows the previous tweet's icons.
			if (tweet.isFavoritedByUser()) {
				holder.favouriteImageView.setImageResource(R.drawable.ic_feed_favourite_active);
			} else {
				holder.favouriteImageView.setImageResource(R.drawable.ic_feed_favourite);
			}
			if (tweet.isRetweetedByUser()) {
				holder.retweetImageView.setImageResource(R.drawable.ic_feed_retweet_active);
			} else {
				holder.retweetImageView.setImageResource(R.drawable.ic_feed_retweet);
			}
			
			
			boolean hasImage = false;
			String imageURL = "";
			ArrayList<TwitterMedia> media = tweet.getMedia();
			// The first media entry with a non-null URL wins: for entries with URLs null, "a" and
			// "b", "a" is loaded and the rest are ignored.
			if (media != null && media.size() > 0) {
				for (int i = 0; i < media.size(); i++) {
					if (media.get(i).getMediaUrl() != null) {
						imageURL = media.get(i).getMediaUrl();
						hasImage = true;
						break;
					}
				}
			}
			
			// Resource dimensions are converted to whole pixels for the padding below.
			int metricSmall = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_small);
			int metricMedium = mContext.getResources().getDimensionPixelSize(R.dimen.global_metric_medium);
			
			// With an image the text block gets medium top padding below the picture; without one
			// the top padding is 0. The avatar loads after this in either case, and a null profile
			// URL shows the placeholder.
			if (hasImage) {
				holder.imageImageView.setVisibility(View.VISIBLE);
				holder.textLinearLayout.setPadding(metricSmall, metricMedium, metricSmall, metricMedium);
				// ImageLoader
				mImageLoader.displayImage(imageURL, holder.imageImageView, mDisplayImageOptions, mImageLoadingListener);
			} else {
				holder.imageImageView.setVisibility(View.GONE);
				holder.textLinearLayout.setPadding(metricSmall, 0, metricSmall, metricMedium);
			}
			
			// ImageLoader
			mImageLoader.displayImage(tweet.getUser().getProfileImg(), holder.avatarImageView, mDisplayImageOptions, mImageLoadingListener);
		}
		
		return view;
	}
	
	/**
	 * Caches a row's child views, so that binding a recycled row costs no view lookups.
	 */
	static class ViewHolder {
		TextView nameTextView;
		TextView timeTextView;
		TextView textTextView;
		TextView favouriteTextView;
		TextView retweetTextView;
		TextView shieldTitleTextView;
		TextView shieldSubtitleTextView;
		ImageView avatarImageView;
		ImageView imageImageView;
		ImageView favouriteImageView;
		ImageView retweetImageView;
		LinearLayout postLinearLayout;
		LinearLayout shieldLinearLayout;
		LinearLayout textLinearLayout;
		LinearLayout favouriteLinearLayout;
		LinearLayout retweetLinearLayout;
		LinearLayout shareFacebookLinearLayout;
		LinearLayout shareTwitterLinearLayout;
	}
	
	/**
	 * Replaces both the context and the list reference, then notifyDataSetChanged makes the list
	 * call getCount and getView again.
	 */
	public void refill(Context context, ArrayList<TwitterEntity> tweetList) {
		mContext = context;
		mTweetList = tweetList;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list that rows are bound from; changes to it appear after the next notify
	 * or redraw.
	 */
	public ArrayList<TwitterEntity> getList() {
		return mTweetList;
	}
	
	/**
	 * Performs no work; calling it has no effect.
	 */
	public void stop() {
		
	}
}
