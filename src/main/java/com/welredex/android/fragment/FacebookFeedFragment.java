/*
 * Shows the user's Facebook news feed as a paged, pull-to-refresh list, loaded through the app's
 * own API with the stored user token and Facebook access token. Opening the view starts a Facebook
 * session, and the session callback loads the first page. onApiCallRespond then replaces or
 * appends posts, drops empty ones, assigns post types, merges consecutive posts of one album,
 * renders the list and asks for the posts' photos. Scrolling to the bottom requests the next page,
 * keyed by the last post's updated time. mViewState records which of the list, progress and
 * offline panels is shown, and it survives activity recreation because the fragment is retained.
 * Adapter callbacks handle liking, sharing to Twitter or Facebook and opening links.
 */
package com.welredex.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.R;
import com.welredex.android.activity.ComposePostActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.adapter.FacebookFeedAdapter;
import com.welredex.android.adapter.OnFacebookFeedAdapterListener;
import com.welredex.android.client.ApiCall;
import com.welredex.android.client.OnApiCallListener;
import com.welredex.android.client.RequestManager;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.FacebookFeedRequest;
import com.welredex.android.client.response.FacebookFeedResponse;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.dialog.CoachScreenDialog;
import com.welredex.android.dialog.UnshieldCoachDialog;
import com.welredex.android.entity.UserFacebook;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.facebook.entity.FacebookUser;
import com.welredex.android.facebook.parser.FacebookPhotoParser;
import com.welredex.android.facebook.response.FacebookPhotoResponse;
import com.welredex.android.task.TaskListFragment;
import com.welredex.android.twitter.TwitterManager;
import com.welredex.android.twitter.TwitterManagerStatusListener;
import com.welredex.android.twitter.TwitterPreferences;
import com.welredex.android.utility.DialogUtility;
import com.welredex.android.utility.Logcat;
import com.welredex.android.utility.NetworkManager;
import com.welredex.android.utility.Preferences;
import com.welredex.android.utility.ViewState;
import com.welredex.android.view.DoubleTapListView;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import twitter4j.Status;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Acts as the list's double-tap listener, as the listener for every API call it starts, and as the
 * coach dialog's dismiss listener.
 */
public class FacebookFeedFragment extends TaskListFragment implements DoubleTapListView.OnItemDoubleTapLister, OnApiCallListener, CoachScreenDialog.SimpleDialogListener {
	private View mRootView;
	private View mFooterView;
	/**
	 * True while a next-page request is pending and the loading footer is attached. onScroll
	 * checks it so the bottom of the list does not fire a second request.
	 */
	private boolean mLazyLoading;
	/**
	 * Last state given to the action bar spinner, re-applied when a Facebook session opens.
	 */
	private boolean mActionBarProgress;
	/**
	 * Number of feed pages received since the last reload. loadData resets it to 0, and each
	 * handled response increments it. At 0 the next response replaces the lists instead of
	 * appending.
	 */
	private int mActualPage = 0;

	/**
	 * Panel last shown. Null means the feed was never shown, or its view was destroyed while a
	 * request was pending. onActivityCreated reads it to choose between reopening the session and
	 * re-rendering retained data.
	 */
	private ViewState mViewState = null;

	private FacebookFeedAdapter mAdapter;
	private List<FacebookPost> mFacebookPostList;
	private List<FacebookUser> mFacebookUserList;

	private RequestManager mRequestManager;
	private ProgressDialog mProgressDialog;

	/**
	 * Set once the login flow has started, so further non-open session states do not restart it.
	 * Cleared when a session opens.
	 */
	private boolean mLoginStarted;
	/**
	 * Copied from the session on every state change and handed to the adapter when it is created.
	 */
	private String mAccessToken;

	/**
	 * Set when both coach screens are due at once, so the unshield screen follows the dismissal of
	 * the first one.
	 */
	private boolean mBothCoachDialog = false;

	private Session.StatusCallback mFacebookCallback;

	private UiLifecycleHelper mFacebookUiHelper;

	/**
	 * Default constructor
	 */
	public FacebookFeedFragment() {
		mLazyLoading = false;
		mActionBarProgress = false;
		mFacebookPostList = new ArrayList<FacebookPost>();
		mFacebookUserList = new ArrayList<FacebookUser>();
		mRequestManager = new RequestManager();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activate and retain fragment
		setHasOptionsMenu(true);
		// The retained instance keeps the post lists, adapter and mViewState across activity
		// recreation. onActivityCreated relies on this to re-render without a new request.
		setRetainInstance(true);

		// Get state
		mLoginStarted = false;

		// Handle Saved State
		if (savedInstanceState != null) {
			handleSavedInstanceState(savedInstanceState);
		}

		// Handle Arguments
		Bundle args = getActivity().getIntent().getExtras();
		if (args != null) {
			handleExtras(args);
		}

		// Each session state change is passed through runTaskCallback, like every other
		// asynchronous callback in this fragment.
		mFacebookCallback = new Session.StatusCallback() {

			@Override
			public void call(final Session session, final SessionState state, final Exception exception) {

				runTaskCallback(new Runnable() {
					@Override
					public void run() {
						onFacebookStateChange(session, state, exception);
					}
				});

			}
		};

		// The helper must receive the lifecycle calls forwarded below (resume, pause, activity
		// result, save state, destroy) to track the Facebook session.
		mFacebookUiHelper = new UiLifecycleHelper(getActivity(), mFacebookCallback);
		mFacebookUiHelper.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate view
		mRootView = inflater.inflate(R.layout.fragment_facebook_feed, container, false);

		// Set Click Listener for Retry button
		Button retryBtn = (Button) mRootView.findViewById(R.id.placeholder_retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads page 0 and shows the full-screen progress panel while it runs.
				loadData(true);
			}
		});

		return mRootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Attach and handle pull-to-refresh
		MainActivity activity = (MainActivity) getActivity();
		PullToRefreshLayout containerList = (PullToRefreshLayout) mRootView.findViewById(R.id.container_list);
		if (activity != null) {
			// A pull reloads page 0 but keeps the current list visible. The refresh indicator is
			// cleared when the response or failure arrives, or straight away when offline.
			containerList.setPullToRefreshAttacher((activity).getPullToRefreshAttacher(), new PullToRefreshAttacher.OnRefreshListener() {
				public void onRefreshStarted(View view) {
					loadData(false);
				}

			});
		}

		// Open view
		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			showProgress();
			Session.openActiveSession(getActivity(), this, true, mFacebookCallback);
		} else if (mViewState == ViewState.CONTENT) {
			if (mFacebookPostList != null) {
				renderView();
			}
			showList();
		} else if (mViewState == ViewState.PROGRESS) {
			showProgress();
		}

		Preferences pref = new Preferences(getActivity());

		// If neither coach screen has been seen and there are active shields, both are marked as
		// seen and only the coach screen opens now. onCoachDialogDismiss shows the unshield screen
		// afterwards. Otherwise each screen is shown on its own condition.
		if (!pref.isCouchScreenOpened() && !pref.isUnshieldCoachOpened() && pref.getActiveShieldsCount() > 0) {
			pref.setUnshieldCoachOpened(true);
			pref.setCouchScreenOpened(true);
			mBothCoachDialog = true;
			showCoachScreen();
		} else {
			if (!pref.isCouchScreenOpened()) {
				pref.setCouchScreenOpened(true);
				showCoachScreen();
			}

			Preferences pref2 = new Preferences(getActivity());
			if (!pref.isUnshieldCoachOpened() && pref2.getActiveShieldsCount() > 0) {
				pref.setUnshieldCoachOpened(true);
				showUnshieldScreen();
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mFacebookUiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mFacebookUiHelper.onPause();
		if (mAdapter != null) {
			mAdapter.stop();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the list adapter makes renderView build a new adapter for the next view. A null
		// mRootView tells late callbacks that no view exists.
		setListAdapter(null);
		mRootView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFacebookUiHelper.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
		mFacebookUiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_facebook_feed, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and permission screens return here, and the helper passes the result on to the
		// Facebook session.
		mFacebookUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ab_button_compose_post:
			Intent intent = new Intent(getActivity(), ComposePostActivity.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	private void handleSavedInstanceState(Bundle savedInstanceState) {
	}

	private void handleExtras(Bundle extras) {

	}

	/**
	 * Setting mActualPage to 0 makes the response replace the current lists. The null second
	 * argument asks for the first page. When offline, no request is made: the refresh indicator is
	 * stopped and the offline panel shows the offline message.
	 */
	private void loadData(boolean display) {
		if (NetworkManager.isOnline(getActivity())) {
			// Check if display progressbar or not
			if (display) {
				showProgress();
			}

			mActualPage = 0;
			Preferences pref = new Preferences(getActivity());
			FacebookFeedRequest request = new FacebookFeedRequest(new UserFacebook(pref.getUserToken(), pref.getFacebookAccessToken()), null);
			mRequestManager.executeRequest(request, this);

		} else {

			// Set pull-to-refresh completed
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.getPullToRefreshAttacher().setRefreshComplete();
			}

			// Show offline
			showOffline(false);
		}

	}

	/**
	 * The cursor is the last post's updated time as a string, so the caller must ensure the list
	 * is not empty, as onScroll does. When offline nothing happens and mLazyLoading stays false,
	 * so the next scroll to the bottom tries again.
	 */
	private void lazyLoadData() {

		if (NetworkManager.isOnline(getActivity())) {
			// Show progress
			showLazyLoadingProgress(true);

			Preferences pref = new Preferences(getActivity());
			FacebookFeedRequest request = new FacebookFeedRequest(new UserFacebook(pref.getUserToken(), pref.getFacebookAccessToken()),
					String.valueOf(mFacebookPostList.get(mFacebookPostList.size() - 1).getUpdatedTime()));
			mRequestManager.executeRequest(request, this);
		}

	}

	/**
	 * mLazyLoading mirrors whether the loading footer is attached. The footer view itself is
	 * inflated in renderView.
	 */
	private void showLazyLoadingProgress(boolean display) {

		if (display) {
			mLazyLoading = true;
			ListView listView = getListView();
			listView.addFooterView(mFooterView);

		} else {
			ListView listView = getListView();
			listView.removeFooterView(mFooterView);
			mLazyLoading = false;
		}

	}

	/**
	 * The host must be an ActionBarActivity. The flag is stored so onFacebookStateChange can
	 * restore the spinner.
	 */
	private void showActionBarProgress(boolean display) {
		((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(display);
		mActionBarProgress = display;
	}

	/**
	 * Exactly one of the three panels is visible after this call, and mViewState records which
	 * one. showProgress and showOffline follow the same pattern.
	 */
	private void showList() {
		// Get UI resources
		PullToRefreshLayout containerList = (PullToRefreshLayout) mRootView.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);

		// Update view
		containerList.setVisibility(View.VISIBLE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.GONE);
		mViewState = ViewState.CONTENT;

	}

	private void showProgress() {
		// Get UI resources
		PullToRefreshLayout containerList = (PullToRefreshLayout) mRootView.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);

		// Update view
		containerList.setVisibility(View.GONE);
		containerProgress.setVisibility(View.VISIBLE);
		containerOffline.setVisibility(View.GONE);
		mViewState = ViewState.PROGRESS;

	}

	/**
	 * error=true shows the general error image and text; false shows the offline placeholder. In
	 * this class it is called only from loadData, with false.
	 */
	private void showOffline(boolean error) {
		// Get UI resources
		PullToRefreshLayout containerList = (PullToRefreshLayout) mRootView.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		ImageView image = (ImageView) containerOffline.findViewById(R.id.placeholder_image);
		TextView text = (TextView) containerOffline.findViewById(R.id.placeholder_text);

		// Handle with error (general vs. offline)
		if (error) {
			image.setImageDrawable(this.getResources().getDrawable(R.drawable.icn_placeholder_generalerror));
			text.setText(this.getString(R.string.placeholder_error_general));
		} else {
			image.setImageDrawable(this.getResources().getDrawable(R.drawable.placeholder_offline));
			text.setText(this.getString(R.string.placeholder_offline));
		}

		// Update view
		containerList.setVisibility(View.GONE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.VISIBLE);
		mViewState = ViewState.OFFLINE;
	}

	private void renderView() {
		// Render adapter with UI
		final DoubleTapListView listView = (DoubleTapListView) getListView();

		// Only posts still at type -1 are classified, so retained posts keep their type. Priority
		// is album (2), then link image (3), then video (3), then single image (1), otherwise text
		// (0). A post with both a video and an image becomes 3.
		for (int i = 0; i < mFacebookPostList.size(); i++) {

			if (mFacebookPostList.get(i).getPostType() == -1) {
				ArrayList<String> helpAlbumUrls = FacebookManager.albumUrlsForFacebookPost(mFacebookPostList.get(i));
				String helpImageUrl = FacebookManager.imageUrlForFacebookPost(mFacebookPostList.get(i));
				String videoUrl = FacebookManager.videoUrlForFacebookPost(mFacebookPostList.get(i));
				String linkImageUrl = FacebookManager.linkImageUrlForFacebookPost(mFacebookPostList.get(i));

				if (helpAlbumUrls != null && helpAlbumUrls.size() > 0) {
					mFacebookPostList.get(i).setPostType(2);
				} else if (linkImageUrl != null) {
					mFacebookPostList.get(i).setPostType(3);
				} else if (videoUrl != null) {
					mFacebookPostList.get(i).setPostType(3);
				} else if (helpImageUrl != null) {
					mFacebookPostList.get(i).setPostType(1);
				} else {
					mFacebookPostList.get(i).setPostType(0);
				}

			}

		}

		// check albums duplicaties
		boolean lastWasAlbum = false;

		for (int i = 0; i < mFacebookPostList.size(); i++) {
			if (lastWasAlbum) {

				if (mFacebookPostList.get(i).getPostType() == 2
						&& mFacebookPostList.get(i).getAttachment().getFbObjectId().equals(mFacebookPostList.get(i - 1).getAttachment().getFbObjectId())) {
					// album continue (id is same)
					mFacebookPostList.get(i - 1).getAttachment().getMedia().addAll(mFacebookPostList.get(i).getAttachment().getMedia());
					mFacebookPostList.remove(i);
					i--;

				}

			}

			if (mFacebookPostList.get(i).getPostType() == 2) {
				lastWasAlbum = true;
			} else {
				lastWasAlbum = false;
			}

		}

		// A null list adapter means first render or a recreated view, so a new adapter is built
		// with the current token. Otherwise the existing adapter is refilled with the current
		// lists.
		if (getListAdapter() == null) {
			mAdapter = new FacebookFeedAdapter(getActivity(), mFacebookPostList, mFacebookUserList, mAdapterListener, mAccessToken);
		} else {
			mAdapter.refill(getActivity(), mFacebookPostList, mFacebookUserList);
		}

		// Adding a footer before setListAdapter makes ListView wrap the adapter in one that
		// supports footers. Removing it afterwards leaves the list clean while still letting
		// showLazyLoadingProgress add the footer later.
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_facebook_feed_footer, listView, false);
		listView.addFooterView(mFooterView);
		setListAdapter(mAdapter);
		listView.removeFooterView(mFooterView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Fires when the last visible position reaches the item count. For example,
				// first=5, visible=5, total=10 gives 10 == 10, so the next page loads unless one
				// is already loading.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && !mFacebookPostList.isEmpty() && !mLazyLoading) {
					lazyLoadData();
				}
			}
		});

		listView.setOnItemDoubleClickListener(this);

	}

	/**
	 * The target fragment lets the dialog reach this fragment as its SimpleDialogListener, which
	 * leads to onCoachDialogDismiss.
	 */
	private void showCoachScreen() {
		// Show dialog fragment
		MainActivity activity = (MainActivity) getActivity();
		if (getActivity() != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			CoachScreenDialog newFragment = CoachScreenDialog.newInstance();
			newFragment.setTargetFragment(FacebookFeedFragment.this, 0);
			newFragment.show(ft, "coach_screen_dialog");
		}
	}

	private void showUnshieldScreen() {
		// Show dialog fragment
		MainActivity activity = (MainActivity) getActivity();
		if (getActivity() != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			UnshieldCoachDialog newFragment = UnshieldCoachDialog.newInstance();
			newFragment.show(ft, "unshield_screen_dialog");
		}

	}

	private void onFacebookStateChange(Session session, SessionState state, Exception exception) {
		Logcat.d("Fragment.onFacebookStateChange(): " + state.toString());
		// The token is taken from the session in every state, including when it is not open.
		mAccessToken = session.getAccessToken();
		if (session.isOpened()) {
			// Session opened
			mLoginStarted = false;

			// Only a session opening before any page has arrived triggers a load. It also restores
			// the action bar spinner and the lazy-load footer as they were last set.
			if (mActualPage == 0) {
				runTaskCallback(new Runnable() {
					@Override
					public void run() {
                            loadData(true);
                            showActionBarProgress(mActionBarProgress);
                            if (mLazyLoading) {
						showLazyLoadingProgress(true);
					}
				}
			});

			}

		} else if (state.compareTo(SessionState.OPENED_TOKEN_UPDATED) == 0) {

			runTaskCallback(new Runnable() {
				@Override
				public void run() {
				}
			});
		} else if (!mLoginStarted) {
			mLoginStarted = true;

			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				activeSession.close();
			}

			Session.Builder builder = new Session.Builder(getActivity());
			builder.setApplicationId(Utility.getMetadataApplicationId(getActivity()));
			activeSession = builder.build();
			Session.setActiveSession(activeSession);
			// Only a session in CREATED or CREATED_TOKEN_LOADED state is opened here.
			if ((activeSession.getState().equals(SessionState.CREATED)) || (activeSession.getState().equals(SessionState.CREATED_TOKEN_LOADED))) {
				Session.OpenRequest openRequest = new Session.OpenRequest(this);

				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);

				openRequest.setPermissions(Arrays.asList("email", "user_friends", "friends_status", "read_stream", "user_groups", "read_insights",
						"friends_photos", "user_photos", "friends_photo_video_tags", "user_photo_video_tags"));
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				activeSession.openForRead(openRequest);
			}
		}

	}

	/**
	 * Receives the Graph photo batch started in onApiCallRespond and parses it into the adapter's
	 * photos. The result is ignored if the request failed or the view no longer exists.
	 */
	private Request.Callback mFacebookLoadPhotosListener = new Request.Callback() {

		@Override
		public void onCompleted(final Response response) {

			runTaskCallback(new Runnable() {
				@Override
				public void run() {
					Logcat.e("112", response.toString());

					// Skip if the view was already destroyed
					if (mRootView != null) {

						// Handle received photos list
						if (response.getError() == null) {
							GraphObject object = response.getGraphObject();
							JSONObject jsonObject = object.getInnerJSONObject();
							FacebookPhotoResponse facebookPhotoResponse = (FacebookPhotoResponse) FacebookPhotoParser.parse(jsonObject);

							// Refresh photos in adapter
							if (mAdapter != null) {
								mAdapter.refreshPhotos(facebookPhotoResponse.getPhotoList());
							}

						}

					}

				}
			});
		}
	};

	/**
	 * Keeps a single dialog at a time. The flags make it indeterminate and not cancelable, so it
	 * stays until hideProgressDialog runs.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this.getActivity(), null, getString(R.string.fragment_compose_post_progress), true, false);
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private OnFacebookFeedAdapterListener mAdapterListener = new OnFacebookFeedAdapterListener() {
		@Override
		public void twitterShare(final FacebookPost post) {

			TwitterPreferences pref = new TwitterPreferences(FacebookFeedFragment.this.getActivity());
			final String text;

			// Sharing requires a logged-in Twitter account. The tweet text fills the
			// share_twitter_text format with the post's shield, or is empty when the post has no
			// shield.
			if (!pref.isTwitterLogged()) {
				Toast.makeText(FacebookFeedFragment.this.getActivity(), FacebookFeedFragment.this.getResources().getString(R.string.share_twitter_logout),
						Toast.LENGTH_LONG).show();
			} else {

				if (post.getShield() != null) {
					text = String.format(FacebookFeedFragment.this.getResources().getString(R.string.share_twitter_text), post.getShield());
				} else {
					text = "";
				}

				DialogUtility.showConfirmDialog(FacebookFeedFragment.this.getActivity(), FacebookFeedFragment.this.getString(R.string.share_twitter_title), text,
						FacebookFeedFragment.this.getString(R.string.share_twitter_ok), FacebookFeedFragment.this.getString(R.string.share_twitter_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog();
								TwitterManager twitterManager = new TwitterManager(FacebookFeedFragment.this.getActivity(), null);
								twitterManager.updateTwitterStatus(text, new TwitterManagerStatusListener() {
									@Override
									public void onStatusUpdateSuccess(Status status) {
										hideProgressDialog();
										Toast.makeText(FacebookFeedFragment.this.getActivity(), FacebookFeedFragment.this.getResources().getString(R.string.share_twitter_shared), Toast.LENGTH_LONG).show();
									}

									@Override
									public void onStatusUpdateFailure() {
										hideProgressDialog();
									}
								});
							}
						}, null);

			}

		}

		@Override
		public void likeStatus(final FacebookPost post) {
			// The post's like flag is read as the wanted state: true sends a like, false an
			// unlike. If the request returns an error, the flag is restored on every adapter post
			// with the same id, and the list is redrawn.
			if (post.getLikeInfo().isUserLikes()) {
				FacebookManager.likePost(post.getPostId(), new Request.Callback() {
					@Override
					public void onCompleted(Response response) {

						if (response.getError() != null && mAdapter != null && mAdapter.getList() != null && post != null) {
							for (int i = 0; i < mAdapter.getList().size(); i++) {
								if (post.getPostId() == mAdapter.getList().get(i).getPostId()) {
									mAdapter.getList().get(i).getLikeInfo().setUserLikes(false);
								}
							}

							mAdapter.notifyDataSetChanged();
						}
					}
				});

				// Publish permissions are requested after the like request has been started, and
				// only when the session lacks them.
				List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
				Session session = Session.getActiveSession();
				if (session != null) {
					List<String> permissions = session.getPermissions();
					if (!FacebookManager.isSubsetOf(PERMISSIONS, permissions)) {
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(FacebookFeedFragment.this, PERMISSIONS);
						session.requestNewPublishPermissions(newPermissionsRequest);
					}
				}


			} else {
				FacebookManager.unlikePost(post.getPostId(), new Request.Callback() {
					@Override
					public void onCompleted(Response response) {

						if (response.getError() != null && mAdapter != null && mAdapter.getList() != null && post != null) {
							for (int i = 0; i < mAdapter.getList().size(); i++) {
								if (post.getPostId() == mAdapter.getList().get(i).getPostId()) {
									mAdapter.getList().get(i).getLikeInfo().setUserLikes(true);
								}
							}

							mAdapter.notifyDataSetChanged();
						}
					}
				});

				List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
				Session session = Session.getActiveSession();
				if (session != null) {
					List<String> permissions = session.getPermissions();
					if (!FacebookManager.isSubsetOf(PERMISSIONS, permissions)) {
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(FacebookFeedFragment.this, PERMISSIONS);
						session.requestNewPublishPermissions(newPermissionsRequest);
					}
				}
			}

		}

		@Override
		public void facebookShare(final FacebookPost post) {
			// Without publish permissions the method only requests them and shares nothing, so the
			// user must share again after granting them. With them, a confirm dialog posts the
			// shield text, built with the Twitter share format, together with a link.
			List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
			Session session = Session.getActiveSession();
			if (session != null) {
				List<String> permissions = session.getPermissions();
				if (!FacebookManager.isSubsetOf(PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(FacebookFeedFragment.this, PERMISSIONS);
					session.requestNewPublishPermissions(newPermissionsRequest);
				} else {

					final String text;

					if (post.getShield() != null) {
						text = String.format(FacebookFeedFragment.this.getResources().getString(R.string.share_twitter_text), post.getShield());
					} else {
						text = "";
					}

					DialogUtility.showConfirmDialog(FacebookFeedFragment.this.getActivity(), FacebookFeedFragment.this.getString(R.string.share_facebook_title),
							text, FacebookFeedFragment.this.getString(R.string.share_facebook_ok), FacebookFeedFragment.this.getString(R.string.share_facebook_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showProgressDialog();
									FacebookManager.commentPostLink(text, "http://www.feedguard.example/", new Request.Callback() {
										@Override
										public void onCompleted(Response response) {
											hideProgressDialog();
											if (response.getError() == null) {
												Toast.makeText(FacebookFeedFragment.this.getActivity(), FacebookFeedFragment.this.getResources().getString(R.string.share_facebook_shared), Toast.LENGTH_LONG).show();
											}
										}
									});
								}
							}, null);
				}
			}

		}

		@Override
		public void onLinkClicked(final String url, final String title) {
			// Opens the tapped link in WebViewActivity, passing the url and title as extras.
			runTaskCallback(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("INTENT_WEBVIEW_URL", url);
					intent.putExtra("INTENT_WEBVIEW_TITLE", title);
					startActivity(intent);
				}
			});
		}
	};

	/**
	 * A double tap clears the shield of the post under the finger and redraws the list.
	 */
	@Override
	public void OnDoubleTap(AdapterView<?> parent, View view, int position, long id) {
		int listPosition = getListPosition(position);

		// The size check ignores taps beyond the posts, such as on the loading footer.
		if (mFacebookPostList != null && mFacebookPostList.size() > listPosition) {
			mFacebookPostList.get(listPosition).setShield(null);

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void OnSingleTap(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * ListView positions count header views, so they are subtracted to index mFacebookPostList.
	 * With one header, position 3 maps to post 2.
	 */
	private int getListPosition(int globalPosition) {
		int listPosition = globalPosition;

		if (getListView() != null) {
			listPosition = globalPosition - getListView().getHeaderViewsCount();
		}

		return listPosition;
	}

	@Override
	public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final ResponseApi response) {

		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// Only feed responses update the feed. Every call, of any request type, is
				// finished in the request manager below.
				if (call.getRequest().getClass().equals(FacebookFeedRequest.class)) {
					Logcat.d("FacebookFeedFragment.onApiCallRespond(FacebookFeedRequest): " + status.getStatusCode() + " " + status.getStatusMessage());

					FacebookFeedResponse facebookFeedResponse = (FacebookFeedResponse) response;

					// Setting mViewState to null makes the next onActivityCreated reopen the
					// session and reload from the start.
					if (mRootView == null) {
						// Stop the rest if the view was already destroyed, but finish the call and
						// let the page load again when its view comes back
						mLazyLoading = false;
						mViewState = null;
						mRequestManager.finishRequest(call);
						return;
					}

					// Set pull-to-refresh completed
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null) {
						activity.getPullToRefreshAttacher().setRefreshComplete();
					}

					// Logs an analytics event with the page number. Any exception is swallowed so
					// analytics cannot stop the render.
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("page", String.valueOf(mActualPage));
						FlurryAgent.logEvent("Facebook", params);
					} catch (Exception e) {
					}

					// update adapter
					List<FacebookPost> postList = facebookFeedResponse.getFacebookPosts();

					// Page 0 replaces both lists and clears the adapter's photos. Later pages
					// append posts and users to the existing lists.
					if (mActualPage == 0) {
						mFacebookPostList = postList;
						mFacebookUserList = facebookFeedResponse.getFacebookUsers();
						if (mAdapter != null) {
							mAdapter.setPhotos(null);
						}
					} else {
						mFacebookPostList.addAll(postList);
						mFacebookUserList.addAll(facebookFeedResponse.getFacebookUsers());
					}

					// Walks backwards so removals do not shift posts still to be checked. A post
					// is dropped only when it has no message, no image and no video image.
					if (mFacebookPostList != null) {
						for (int i = mFacebookPostList.size() - 1; i >= 0; i--) {
							if (FacebookManager.getMessageForPost(mFacebookPostList.get(i)) == null && FacebookManager.imageUrlForFacebookPost(mFacebookPostList.get(i)) == null && FacebookManager.videoImageUrlForFacebookPost(mFacebookPostList.get(i)) == null) {
								mFacebookPostList.remove(i);
							}
						}
					}
					// Incremented after the lists are updated, so the next response from
					// lazyLoadData is appended.
					mActualPage++;

					// clen duplicate covers after lazy loading

					if (mLazyLoading && mViewState == ViewState.CONTENT && mAdapter != null) {

						for (int i = 0; i < mFacebookPostList.size(); i++) {

							if (mFacebookPostList.get(i).getPostType() == -1) {
								ArrayList<String> helpAlbumUrls = FacebookManager.albumUrlsForFacebookPost(mFacebookPostList.get(i));
								String helpImageUrl = FacebookManager.imageUrlForFacebookPost(mFacebookPostList.get(i));
								String videoUrl = FacebookManager.videoUrlForFacebookPost(mFacebookPostList.get(i));
								String linkImageUrl = FacebookManager.linkImageUrlForFacebookPost(mFacebookPostList.get(i));

								if (helpAlbumUrls != null && helpAlbumUrls.size() > 0) {
									mFacebookPostList.get(i).setPostType(2);
								} else if (linkImageUrl != null) {
									mFacebookPostList.get(i).setPostType(3);
								} else if (videoUrl != null) {
									mFacebookPostList.get(i).setPostType(3);
								} else if (helpImageUrl != null) {
									mFacebookPostList.get(i).setPostType(1);
								} else {
									mFacebookPostList.get(i).setPostType(0);
								}
							}

						}

						// check albums duplicaties
						boolean lastWasAlbum = false;

						for (int i = 0; i < mFacebookPostList.size(); i++) {
							if (lastWasAlbum) {

								if (mFacebookPostList.get(i).getPostType() == 2
										&& mFacebookPostList.get(i).getAttachment().getFbObjectId().equals(mFacebookPostList.get(i - 1).getAttachment().getFbObjectId())) {
									// album continue (id is same)
									mFacebookPostList.get(i - 1).getAttachment().getMedia().addAll(mFacebookPostList.get(i).getAttachment().getMedia());
									mFacebookPostList.remove(i);
									i--;

								}

							}

							if (mFacebookPostList.get(i).getPostType() == 2) {
								lastWasAlbum = true;
							} else {
								lastWasAlbum = false;
							}

						}

						mAdapter.notifyDataSetChanged();
					} else if (mFacebookPostList != null) {
						renderView();
					}

					// Start loading photos
					List<String> listPhotosPid = new ArrayList<String>();
					if (facebookFeedResponse.getFacebookPosts() != null) {
						for (int j = 0; j < facebookFeedResponse.getFacebookPosts().size(); j++) {
							FacebookPost facebookPost = facebookFeedResponse.getFacebookPosts().get(j);
							String pidNumber = FacebookManager.getPostPid(facebookPost);
							if (pidNumber != null) {
								Logcat.e("aaa", pidNumber);
								listPhotosPid.add(pidNumber);
							}
							List<String> albumPids = FacebookManager.getPostAlbumPid(facebookPost);
							if (albumPids.size() > 0) {
								listPhotosPid.addAll(albumPids);
							}
						}
					}
					FacebookManager.executeGetPhotos(listPhotosPid, mFacebookLoadPhotosListener);

					// Show list
					showLazyLoadingProgress(false);
					showList();
				}
				// Refresh request manager
				mRequestManager.finishRequest(call);
				if (mRequestManager.getRequestsCount() == 0) {
					showActionBarProgress(false);
				}
			}
		});

	}

	@Override
	public void onApiCallFail(final ApiCall call, final ResponseStatus status, final Exception exception) {

		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				if (call.getRequest().getClass().equals(FacebookFeedRequest.class)) {
					Logcat.d("FacebookFeedFragment.onApiCallFail(FacebookFeedRequest): " + status.getStatusCode() + " " + status.getStatusMessage() + " / "
							+ exception.getClass().getSimpleName() + " / " + exception.getMessage());

					// As in onApiCallRespond, clearing mViewState lets a recreated view start the
					// load again.
					if (mRootView == null) {
						// Stop the rest if the view was already destroyed, but finish the call and
						// let the page load again when its view comes back
						mLazyLoading = false;
						mViewState = null;
						mRequestManager.finishRequest(call);
						return;
					}

					// Set pull-to-refresh completed
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null) {
						activity.getPullToRefreshAttacher().setRefreshComplete();
					}

					// Show list
					showList();
					showLazyLoadingProgress(false);

					// handle failure
					handleFail(exception);
				}
				// Refresh request manager
				mRequestManager.finishRequest(call);
				if (mRequestManager.getRequestsCount() == 0) {
					showActionBarProgress(false);
				}
			}
		});

	}

	/**
	 * Matches the exact exception class, not subclasses. JSON, number-format and cast errors share
	 * the parse message; null or any other exception gets the generic one. For example,
	 * SocketTimeoutException shows the timeout toast.
	 */
	private void handleFail(Exception exception) {
		int messageId;

		// handle fail reason
		if (exception != null && exception.getClass().equals(UnknownHostException.class)) {
			messageId = R.string.global_apicall_unknown_host_toast;
		} else if (exception != null && exception.getClass().equals(FileNotFoundException.class)) {
			messageId = R.string.global_apicall_not_found_toast;
		} else if (exception != null && exception.getClass().equals(SocketTimeoutException.class)) {
			messageId = R.string.global_apicall_timeout_toast;
		} else if (exception != null && exception.getClass().equals(JsonIOException.class)) {
			messageId = R.string.global_apicall_parse_fail_toast;
		} else if (exception != null && exception.getClass().equals(JsonSyntaxException.class)) {
			messageId = R.string.global_apicall_parse_fail_toast;
		} else if (exception != null && exception.getClass().equals(NumberFormatException.class)) {
			messageId = R.string.global_apicall_parse_fail_toast;
		} else if (exception != null && exception.getClass().equals(ClassCastException.class)) {
			messageId = R.string.global_apicall_parse_fail_toast;
		} else {
			messageId = R.string.global_apicall_fail_toast;
		}

		// Show toast
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();

	}

	@Override
	public void onCoachDialogDismiss() {

		// Only the combined case chains the unshield screen, since each screen otherwise opens on
		// its own.
		if (mBothCoachDialog) {
			showUnshieldScreen();
		}

	}

}
