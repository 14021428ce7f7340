/*
 * Shows the comments of one post, named by the INTENT_COMMENT_ID extra, in a paged list. On first
 * display it opens a Facebook session; once that session is open, loadData asks FacebookManager
 * for page 0, and scrolling to the bottom asks for the next page through lazyLoadData. Replies
 * reach mFacebookFeedResponseListener, which keeps only the reply to mCommentsRequest, parses it
 * with FacebookReadCommentsParser, then replaces or extends the comment and user lists and
 * redraws. mViewState records which of the list, progress and offline containers is showing, and
 * because the instance is retained, onActivityCreated uses it to restore the screen.
 */
package com.welredex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.welredex.android.R;
import com.welredex.android.activity.CommentsActivity;
import com.welredex.android.activity.ComposeCommentActivity;
import com.welredex.android.adapter.CommentsAdapter;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.facebook.entity.FacebookComment;
import com.welredex.android.facebook.entity.FacebookUser;
import com.welredex.android.facebook.parser.FacebookReadCommentsParser;
import com.welredex.android.facebook.response.FacebookCommentResponse;
import com.welredex.android.task.TaskListFragment;
import com.welredex.android.utility.Logcat;
import com.welredex.android.utility.NetworkManager;
import com.welredex.android.utility.ViewState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class CommentsFragment extends TaskListFragment {

	public static final String INTENT_COMMENT_ID = "INTENT_COMMENT_ID";
	/**
	 * Request code for ComposeCommentActivity. A RESULT_OK reply with this code reloads the
	 * comments from page 0.
	 */
	public static final int INTENT_COMPOSE_COMMENT_ID = 77;

	private Session.StatusCallback mFacebookCallback;
	private UiLifecycleHelper mFacebookUiHelper;
	/**
	 * Set while an automatic login started by onFacebookStateChange is in progress, so repeated
	 * not-open callbacks do not start a second login. It is cleared once the session opens.
	 */
	private boolean mLoginStarted;
	
	private View mRootView;
	private CommentsAdapter mAdapter;
	
	/**
	 * Set when a page comes back with no comments. lazyLoadData then requests nothing more until
	 * loadData clears it.
	 */
	private boolean mStopLazyLoading = false;
	/**
	 * True while the footer spinner is shown for a next-page request. It also blocks further
	 * scroll-triggered requests.
	 */
	private boolean mLazyLoading = false;
	/**
	 * Last value passed to showActionBarProgress, applied again after the session opens.
	 */
	private boolean mActionBarProgress = false;
	
	/**
	 * Index of the next page to request. 0 means a fresh load that replaces the lists, and each
	 * non-empty reply advances it by one.
	 */
	private int mActualPage;
	/**
	 * The newest page request. A reply to an older one, such as a page overtaken by a pull to
	 * refresh, is dropped.
	 */
	private Request mCommentsRequest;
	private String mPostId;
	
	private View mFooterView;
	
	/**
	 * Stays null until one of the show methods first runs. onActivityCreated treats null the same
	 * as OFFLINE and opens the session.
	 */
	private ViewState mViewState = null;
	
	// Items
	private List<FacebookComment> mFacebookCommentList = new ArrayList<FacebookComment>();
	/**
	 * A page 0 reply swaps both lists for the parser's list objects, so the adapter has to be
	 * given the current lists afterwards, which renderView does.
	 */
	private List<FacebookUser> mFacebookUserList = new ArrayList<FacebookUser>();

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Retaining the instance keeps the lists, the page index and mViewState across
		// configuration changes, so onActivityCreated can redraw without a new request.
		setRetainInstance(true);

		mLoginStarted = false;

		Activity parent = getActivity();
		if (parent != null && parent.getIntent() != null) {
			mPostId = parent.getIntent().getStringExtra(INTENT_COMMENT_ID);
		}

		// Without a post id there is nothing to load, so the host activity is told to finish.
		if (mPostId == null) {
			getActivity().finish();
		}

		if (savedInstanceState != null) {
			handleSavedInstanceState(savedInstanceState);
		}

		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			handleExtras(extras);
		}

		// Session state changes are passed through runTaskCallback before onFacebookStateChange
		// handles them.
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

		mFacebookUiHelper = new UiLifecycleHelper(getActivity(), mFacebookCallback);
		// The helper receives each of this fragment's lifecycle calls below, so the Facebook
		// session follows the fragment.
		mFacebookUiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_comments, container, false);
		
		// Setup offline retry
		Button retryBtn = (Button) mRootView.findViewById(R.id.placeholder_retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the offline placeholder reloads page 0 behind the full-screen
				// progress.
				loadData(true);
			}
		});

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup pull to refresh
		CommentsActivity activity = ((CommentsActivity) getActivity());
		if (activity != null) {
			activity.getPullToRefreshAttacher().addRefreshableView(getListView(), new PullToRefreshAttacher.OnRefreshListener() {
				@Override
				public void onRefreshStarted(View view) {
					// Pull to refresh reloads page 0 without the full-screen progress. The reply
					// handler ends the refresh indicator.
					loadData(false);
				}
			});
		}

		// A fresh or offline state opens the session again, and the session callback then loads
		// the data. A retained CONTENT state only redraws the kept lists.
		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			showProgress();
			// The true argument allows the SDK to show its login UI. State changes come back
			// through mFacebookCallback.
			Session.openActiveSession(getActivity(), this, true, mFacebookCallback);
		} else if (mViewState == ViewState.CONTENT) {
			if (mFacebookCommentList != null) {
				renderView();
			}
			showList();
		} else if (mViewState == ViewState.PROGRESS) {
			// Only the progress is shown again. Any pending reply is checked against
			// mCommentsRequest when it arrives.
			showProgress();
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

		// A null root view makes late replies in mFacebookFeedResponseListener skip all UI work.
		mRootView = null;

		// Clear list adapter
		setListAdapter(null);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebookUiHelper.onActivityResult(requestCode, resultCode, data);
		
		// A successful compose fetches the list again from the first page.
		if (requestCode == INTENT_COMPOSE_COMMENT_ID && resultCode == Activity.RESULT_OK) {
			loadData(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		setUserVisibleHint(true);

		mFacebookUiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_comments, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
			case R.id.ab_button_compose_comment:
				Intent intent = new Intent(getActivity(), ComposeCommentActivity.class);
				if (mPostId != null) {
					// With no post id the compose screen starts without this extra.
					intent.putExtra("INTENT_COMPOSE_COMMENT_POST_ID", mPostId);
				}
				startActivityForResult(intent, INTENT_COMPOSE_COMMENT_ID);
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		position = getListPosition(position);
	}

	private void handleSavedInstanceState(Bundle savedInstanceState) {
	}

	private void handleExtras(Bundle extras) {
	}

	/**
	 * Starts over at page 0. The showProgress flag chooses between the full-screen progress
	 * (retry, compose, session open) and leaving the list visible (pull to refresh). When offline,
	 * nothing is requested and the offline placeholder is shown.
	 */
	private void loadData(boolean showProgress) {
		if (NetworkManager.isOnline(getActivity())) {
			if (showProgress) {
				showProgress();
			}
			mStopLazyLoading = false;
			// Page 0 makes the reply replace both lists instead of appending to them.
			mActualPage = 0;
			// A page still loading is dropped: only the reply to the newest request is used.
			if (mLazyLoading) {
				showLazyLoadingProgress(false);
			}
			// Overwriting mCommentsRequest makes any earlier pending reply fail the identity check
			// in the listener.
			mCommentsRequest = FacebookManager.executeReadComments(mActualPage, mPostId, mFacebookFeedResponseListener);
		} else {
			showOffline(false);
		}
	}

	private void lazyLoadData() {
		// Requests mActualPage, which the last non-empty reply already advanced. For example,
		// after pages 0 and 1 have loaded it asks for page 2. When offline or stopped, it does
		// nothing at all.
		if (NetworkManager.isOnline(getActivity()) && mStopLazyLoading == false) {
			showLazyLoadingProgress(true);
			mCommentsRequest = FacebookManager.executeReadComments(mActualPage, mPostId, mFacebookFeedResponseListener);
		}
	}

	/**
	 * Adds or removes the footer spinner and keeps mLazyLoading in step with it.
	 */
	private void showLazyLoadingProgress(boolean show) {
		if (show) {
			mLazyLoading = true;
			ListView lv = getListView();
			lv.addFooterView(mFooterView);
		} else {
			ListView lv = getListView();
			lv.removeFooterView(mFooterView);
			mLazyLoading = false;
		}
	}

	private void showActionBarProgress(boolean show) {
		((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(show);
		mActionBarProgress = show;
	}

	/**
	 * Each show method makes exactly one of the three containers visible and records which in
	 * mViewState.
	 */
	private void showList() {
		FrameLayout containerList = (FrameLayout) mRootView.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		containerList.setVisibility(View.VISIBLE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.GONE);

		mViewState = ViewState.CONTENT;
	}

	private void showProgress() {
		FrameLayout containerList = (FrameLayout) mRootView.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		containerList.setVisibility(View.GONE);
		containerProgress.setVisibility(View.VISIBLE);
		containerOffline.setVisibility(View.GONE);

		mViewState = ViewState.PROGRESS;
	}

	/**
	 * When showError is true, the general error image and text are used for a failed request. When
	 * false, the offline ones are used for when there is no network.
	 */
	private void showOffline(boolean showError) {
		FrameLayout containerList = (FrameLayout) mRootView.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);

		ImageView image = (ImageView) containerOffline.findViewById(R.id.placeholder_image);
		TextView text = (TextView) containerOffline.findViewById(R.id.placeholder_text);

		if (showError) {
			image.setImageDrawable(getResources().getDrawable(R.drawable.icn_placeholder_generalerror));
			text.setText(getString(R.string.placeholder_error_general));
		} else {
			image.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_offline));
			text.setText(getString(R.string.placeholder_offline));
		}

		containerList.setVisibility(View.GONE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.VISIBLE);

		mViewState = ViewState.OFFLINE;
	}

	/**
	 * Creates the adapter when the list has none, for example after onDestroyView cleared it.
	 * Otherwise it refills the adapter with the current lists, which matters because a page 0
	 * reply swaps in new list objects.
	 */
	private void renderView() {
		ListView lv = getListView();
		if (getListAdapter() == null) {
			mAdapter = new CommentsAdapter(getActivity(), mFacebookCommentList, mFacebookUserList);
		} else {
			mAdapter.refill(getActivity(), mFacebookCommentList, mFacebookUserList);
		}

		// Setup footer if needed
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_comments_footer, lv, false);
		
		// Older ListView versions accept footers only if one was present when the adapter was set.
		// So a footer is added before setListAdapter and removed right after, which lets
		// showLazyLoadingProgress add it later.
		lv.addFooterView(mFooterView);
		setListAdapter(mAdapter);
		lv.removeFooterView(mFooterView);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Lazy loading subsequent pages of comments
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Fires when the last row is on screen: for example, first visible 10 plus 5
				// visible equals 15 of 15 rows. It is skipped while a page is loading or when
				// there are no comments, so an empty post triggers no page requests from
				// scrolling.
				if ((lastInScreen == totalItemCount)
						&& !(mFacebookCommentList.isEmpty())
						&& !(mLazyLoading)) {
					lazyLoadData();
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
				position = getListPosition(position);
				return true;
			}
		});
	}

	/**
	 * Subtracts header rows so positions match adapter indexes. For example, with one header, list
	 * position 3 is item 2.
	 */
	private int getListPosition(int position) {
		if (getListView() != null) {
			position -= getListView().getHeaderViewsCount();
		}
		return position;
	}

	/**
	 * Handles every page reply. The UI work runs in a Runnable passed to runTaskCallback.
	 */
	private Request.Callback mFacebookFeedResponseListener = new Request.Callback() {

		@Override
		public void onCompleted(Response response) {
			final Response responseFinal = response;
			Logcat.e("err", response.toString());
			
			runTaskCallback(new Runnable() {
				@Override
				public void run() {
					// validating if the result is coming in the active view, for the newest request
					if (mRootView != null && responseFinal.getRequest() == mCommentsRequest) {
						// update the UI
						CommentsActivity activity = (CommentsActivity) getActivity();
						if (activity != null) {
							// The pull-to-refresh indicator is ended for any current reply,
							// whether it succeeded or failed.
							activity.getPullToRefreshAttacher().setRefreshComplete();	
						}

						// Any request error shows the error placeholder, even during lazy loading
						// or pull to refresh.
						if (responseFinal.getError() != null) {
							showOffline(true);
						} else {
							// Obtain the JSON of the response
							GraphObject go = responseFinal.getGraphObject();
							// The inner JSON object is what FacebookReadCommentsParser reads its
							// data array from.
							JSONObject jso = go.getInnerJSONObject();

							FacebookCommentResponse facebookCommentResponse = (FacebookCommentResponse) FacebookReadCommentsParser
									.parse(jso);

							// If not lazyLoading pages, then fill the lists from beginning
							if (mActualPage == 0) {
								// Page 0 adopts the parser's lists as the fragment's own, so later
								// pages append into those same objects.
								mFacebookCommentList = facebookCommentResponse.getFacebookComments();
								mFacebookUserList = facebookCommentResponse.getFacebookUsers();
							} else {
								// Later pages extend the existing lists. Users are appended even
								// if they already appeared on an earlier page.
								mFacebookCommentList.addAll(facebookCommentResponse.getFacebookComments());
								mFacebookUserList.addAll(facebookCommentResponse.getFacebookUsers());
							}

							if (facebookCommentResponse.getFacebookComments() == null
									|| facebookCommentResponse.getFacebookComments().size() == 0) {
								// An empty page marks the end, and no further page is requested
								// until a reload.
								mStopLazyLoading = true;
							} else {
								// For example, a reply to page 1 with 20 comments sets mActualPage
								// to 2 for the next scroll.
								mActualPage += 1;
							}

							// Render View
							if (mLazyLoading && mViewState == ViewState.CONTENT && mAdapter != null) {
								// During lazy loading with content showing, the existing adapter
								// is only told that the data changed. In every other case
								// renderView passes it the current lists.
								mAdapter.notifyDataSetChanged();
							} else if (mFacebookCommentList != null) {
								renderView();
							}

							// Removes the footer and clears mLazyLoading before the list is made
							// visible.
							showLazyLoadingProgress(false);
							showList();
						}
					}
				}
			});

		}
	};

	/**
	 * Runs for every session state change. An open session loads page 0 and re-applies the action
	 * bar spinner. A session that is not open starts a single automatic login, guarded by
	 * mLoginStarted.
	 */
	private void onFacebookStateChange(Session session, SessionState state, Exception exception) {
		Logcat.d("Fragment.onFacebookStateChange(): " + state.toString());

		if (session.isOpened()) {
			mLoginStarted = false;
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
		} else if (!mLoginStarted) {
			mLoginStarted = true;

			// new user must log in - lets do it now automatically
			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				activeSession.close();
			}

			Session.Builder builder = new Session.Builder(getActivity());
			builder.setApplicationId(Utility.getMetadataApplicationId(getActivity()));

			activeSession = builder.build();
			Session.setActiveSession(activeSession);
			// Opening is attempted only from the CREATED or CREATED_TOKEN_LOADED states. A session
			// in any other state is left as it is.
			if (activeSession.getState().equals(SessionState.CREATED) ||
					activeSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {

				Session.OpenRequest openRequest = new Session.OpenRequest(this);
				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				// Read permissions are requested. SSO_WITH_FALLBACK tries single sign-on first and
				// falls back to a web login dialog.
				openRequest.setPermissions(Arrays.asList("email", "read_stream", "read_insights"));
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				activeSession.openForRead(openRequest);
			}

		}
	}
}
