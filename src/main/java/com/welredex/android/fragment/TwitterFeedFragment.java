/*
 * Shows the signed-in user's Twitter timeline in a list fragment with a progress, content or
 * offline placeholder, pull-to-refresh and page-by-page loading as the list is scrolled to its
 * end. loadData and lazyLoadData build a TwitterFeedRequest and hand it to the RequestManager;
 * onApiCallRespond and onApiCallFail receive the outcome, fill mTweetList and switch the visible
 * container. The instance is retained across configuration changes, so mViewState, mTweetList and
 * the loading flags outlive the view and onActivityCreated uses them to rebuild the screen. A
 * Facebook session is kept in step through UiLifecycleHelper for sharing, and the adapter listener
 * handles retweet, favorite, share and link taps from list rows.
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
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.R;
import com.welredex.android.activity.ComposeTweetActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.adapter.OnTwitterFeedAdapterListener;
import com.welredex.android.adapter.TwitterFeedAdapter;
import com.welredex.android.client.ApiCall;
import com.welredex.android.client.OnApiCallListener;
import com.welredex.android.client.RequestManager;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.TwitterFeedRequest;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.client.response.TwitterFeedResponse;
import com.welredex.android.dialog.CoachScreenDialog;
import com.welredex.android.dialog.UnshieldCoachDialog;
import com.welredex.android.entity.TwitterEntity;
import com.welredex.android.entity.UserTwitter;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.task.TaskListFragment;
import com.welredex.android.twitter.TwitterManager;
import com.welredex.android.twitter.TwitterManagerFavoriteListener;
import com.welredex.android.twitter.TwitterManagerRetweetListener;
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

import twitter4j.Status;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Twitter Feed Fragment
 */
public class TwitterFeedFragment extends TaskListFragment implements DoubleTapListView.OnItemDoubleTapLister, OnApiCallListener, CoachScreenDialog.SimpleDialogListener {
    
    /**
     * Set to null in onDestroyView; the API callbacks test it to tell whether any views can still
     * be touched.
     */
    private View mRootView;
    /**
     * "Loading more" row shown under the list during a lazy load; inflated again on each
     * renderView call, so it is null until the first render.
     */
    private View mFooterView;
    
    private TwitterFeedAdapter mAdapter;
    
    /**
     * True from the moment a next-page request starts until its response or failure is handled;
     * the scroll listener checks it so a single scroll to the bottom does not fire several page
     * requests.
     */
    private boolean mLazyLoading = false;
    /**
     * Mirrors the action bar spinner so onActivityCreated can put it back after the view is
     * rebuilt.
     */
    private boolean mActionBarProgress = false;
    /**
     * Set when this fragment starts a Facebook login itself and cleared once a session opens, so a
     * further non-open state change does not start a second login.
     */
    private boolean mLoginStarted;
    /**
     * Last container shown (content, progress or offline); null means nothing has been loaded yet
     * and the next view creation must load.
     */
    private ViewState mViewState = null;
    /**
     * Tracks pending calls; its count reaching zero is what turns off the action bar progress.
     */
    private RequestManager mRequestManager = new RequestManager();
    private TwitterManager mTwitterManager;

    private UiLifecycleHelper mFacebookUiHelper;
    private Session.StatusCallback mFacebookCallback;

    /**
     * 1 for a fresh load, raised by one for each lazy load; the response handler only uses it to
     * decide whether to replace the list and to tag the analytics event.
     */
    private int mPage;
    /**
     * Backing list given to the adapter; a fresh load swaps in a new list object, a lazy load
     * appends to the same one.
     */
    private ArrayList<TwitterEntity> mTweetList = new ArrayList<TwitterEntity>();
    /**
     * Only one blocking dialog exists at a time; showProgressDialog creates it only when this is
     * null and hideProgressDialog clears it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set when both coach dialogs are still due, so the unshield dialog follows when the first
     * coach dialog is dismissed.
     */
    private boolean mBothCoachDialog = false;

    /*
     * ********************************************************************************************
     * Activity and Fragment lifecycle methods
     * ********************************************************************************************
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialization
        setHasOptionsMenu(true);
        // Retaining the instance keeps the fields below across rotation; onActivityCreated relies
        // on that to redraw from mTweetList instead of loading again.
        setRetainInstance(true);
        mLoginStarted = false;
        // The manager used by the retweet, favorite and share callbacks is created once here and
        // kept with the retained instance.
        mTwitterManager = new TwitterManager(getActivity(), null);

        if (savedInstanceState != null) {
            handleSavedInstanceState(savedInstanceState);
        }

        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            handleExtras(extras);
        }

        // Facebook state changes are passed through runTaskCallback before reaching
        // onFacebookStateChange, the same wrapping used for API callbacks.
        mFacebookCallback = new Session.StatusCallback() {
          @Override
          public void call(final Session session,
              final SessionState state, final Exception exception) {
            runTaskCallback(new Runnable() {
              @Override
              public void run() {
                onFacebookStateChange(session, state, exception);
              }
            });

          }
        };

        // The helper must receive each lifecycle call below (resume, pause, destroy, save state,
        // activity result) for the Facebook session to follow this fragment.
        mFacebookUiHelper = new UiLifecycleHelper(getActivity(), mFacebookCallback);
        mFacebookUiHelper.onCreate(savedInstanceState);

        // check facebook session and open it quietly
        Preferences preferences = new Preferences(getActivity());
        // With a stored token the session is opened with the login UI disabled, so nothing appears
        // to the user; without one no session is opened here.
        if (preferences.getFacebookAccessToken() != null) {
          Session.openActiveSession(getActivity(), this, false, mFacebookCallback);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate root view and find reference on views
        mRootView = inflater.inflate(R.layout.fragment_twitter_feed, container, false);
        
        // setup placeholder
        Button retryBtn = (Button) mRootView.findViewById(R.id.placeholder_retry);
        // The retry button on the offline placeholder reloads with the full-screen progress shown.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup swipe-to-refresh
        MainActivity activity = ((MainActivity)getActivity());
        PullToRefreshLayout containerList = (PullToRefreshLayout)mRootView.findViewById(R.id.container_list);
        if (activity != null) {
            // A pull refresh loads without the full-screen progress, leaving the current list
            // visible while the pull indicator runs.
            containerList.setPullToRefreshAttacher(activity.getPullToRefreshAttacher(), new PullToRefreshAttacher.OnRefreshListener() {
                @Override
                public void onRefreshStarted(View view) {
                    loadData(false);
                }
            });
        }

        // setup view state
        if (mViewState == null || mViewState == ViewState.OFFLINE) {
            loadData(true);
        }
        else if (mViewState == ViewState.CONTENT) {
            // For CONTENT the retained list is redrawn into the new ListView; for PROGRESS a
            // request is still pending and its callback will fill the view.
            if (mTweetList != null) renderView();
            showList();
        }
        else if (mViewState == ViewState.PROGRESS) {
            showProgress();
        }

        // restore action bar progress and lazy loading
        showActionBarProgress(mActionBarProgress);
        // A lazy load that was pending before the view was rebuilt gets its footer row back here.
        if (mLazyLoading) showLazyLoadingProgress(true);

        // show coach overlays
        Preferences preferences = new Preferences(getActivity());
        // When neither coach was seen: with active shields both flags are saved now and
        // mBothCoachDialog makes the unshield dialog follow the coach dialog; with no shields only
        // the coach flag is saved, so the unshield dialog can still appear on a later start once
        // shields exist.
        if (!preferences.isCouchScreenOpened() && !preferences.isUnshieldCoachOpened()) {
            if (preferences.getActiveShieldsCount() > 0) {
                preferences.setUnshieldCoachOpened(true);
                preferences.setCouchScreenOpened(true);
                mBothCoachDialog = true;
                showCoachScreen();
            }
            else {
                preferences.setCouchScreenOpened(true);
                showCoachScreen();
            }

        } else {

            // Here at least one coach was already seen; each missing one is shown on its own, and
            // the unshield dialog still needs a positive shield count.
            if (!preferences.isCouchScreenOpened()) {
                preferences.setCouchScreenOpened(true);
                showCoachScreen();
            }
            // Preferences are read again after the write above before the unshield check is made.
            preferences = new Preferences(getActivity());
            if (!preferences.isUnshieldCoachOpened() && preferences.getActiveShieldsCount() > 0) {
                preferences.setUnshieldCoachOpened(true);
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
        // The adapter is stopped while the fragment is paused; it may be null if nothing has been
        // rendered yet.
        if(mAdapter!=null){
            mAdapter.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter here makes the next renderView see no list adapter and build a new
        // TwitterFeedAdapter for the new ListView.
        super.onDestroyView();

        // free view references
        mRootView = null;

        // free adapter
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user-visible hint is forced to true whenever state is saved.
        setUserVisibleHint(true);
        mFacebookUiHelper.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook helper finish login or permission requests
        // started through openForRead and requestNewPublishPermissions.
        mFacebookUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_twitter_feed, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

        // compose tweet
        case R.id.ab_button_compose_tweet:
            // Composing a tweet opens a separate activity; the feed is not reloaded when it
            // returns.
            final Intent intent = new Intent(getActivity(), ComposeTweetActivity.class);
            startActivity(intent);
            handled = true;
            break;
            
        // default behaviour
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }
    
    @Override
    public void onListItemClick(ListView listView, View clickedView, int position, long id) {
        
    }

    /*
     * ********************************************************************************************
     * Private helper methods
     * ********************************************************************************************
     */

    private void handleSavedInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Intent extras are passed here from onCreate but nothing is read from them.
     */
    private void handleExtras(Bundle extras) {

    }
    
    /**
     * Starts a fresh load from the first page; showProgress chooses whether the full-screen
     * progress replaces the list or the list stays visible, as for a pull refresh.
     */
    private void loadData(boolean showProgress) {
    	if (NetworkManager.isOnline(getActivity())) {
            if (showProgress) showProgress();
            // Page 1 makes the response handler replace mTweetList instead of appending.
            mPage = 1;
            Preferences pref = new Preferences(getActivity());
            TwitterPreferences twPref = new TwitterPreferences(getActivity());
            // No last-tweet id is passed, which marks this request as a fetch of the newest
            // tweets.
            TwitterFeedRequest request = new TwitterFeedRequest(new UserTwitter(pref.getUserToken(),
                    twPref.getTwitterOauthToken(), twPref.getTwitterOauthSecret(), null));
            mRequestManager.executeRequest(request, this);
        } else {
            // Offline, the pull indicator is stopped here because no callback will arrive to stop
            // it, and the offline placeholder (not the error one) is shown.
            MainActivity activity = ((MainActivity)getActivity());
            if (activity != null) {
                activity.getPullToRefreshAttacher().setRefreshComplete();
            }
            showOffline(false);
        }
    }

    /**
     * Fetches the next page; it reads the last element of mTweetList, so it must only run with a
     * non-empty list, which the scroll listener ensures.
     */
    private void lazyLoadData(){
    	if (NetworkManager.isOnline(getActivity())) {
            // The flag is set before the request is sent so scroll events arriving meanwhile do
            // not start another request; when offline nothing changes, including mPage.
            showLazyLoadingProgress(true);
            mPage++;
            Preferences pref = new Preferences(getActivity());
            TwitterPreferences twPref = new TwitterPreferences(getActivity());
            TwitterFeedRequest request = new TwitterFeedRequest(new UserTwitter(pref.getUserToken(),
                    twPref.getTwitterOauthToken(), twPref.getTwitterOauthSecret(), mTweetList.get(mTweetList.size() - 1).getId() + ""));
            mRequestManager.executeRequest(request, this);
        }

    }

    /**
     * Adds or removes the footer row and keeps mLazyLoading in step; it uses mFooterView from the
     * latest renderView.
     */
    private void showLazyLoadingProgress(boolean visible) {
        if (visible) {
            mLazyLoading = true;
            ListView listView = getListView();
            listView.addFooterView(mFooterView);
        } else {
            ListView listView = getListView();
            listView.removeFooterView(mFooterView);
            mLazyLoading = false;
        }
    }
    
    private void showActionBarProgress(boolean visible) {
        ((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(visible);
        mActionBarProgress = visible;
    }

    /**
     * The three show methods make exactly one of the list, progress and offline containers visible
     * and record which in mViewState.
     */
    private void showList() {
        PullToRefreshLayout containerList = (PullToRefreshLayout)mRootView.findViewById(R.id.container_list);
        FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);

        containerList.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);

        mViewState = ViewState.CONTENT;
    }

    private void showProgress() {
        PullToRefreshLayout containerList = (PullToRefreshLayout)mRootView.findViewById(R.id.container_list);
        FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);

        containerList.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        containerOffline.setVisibility(View.GONE);

        mViewState = ViewState.PROGRESS;
    }

    /**
     * With showError true the general error image and text fill the placeholder, otherwise the
     * offline ones; both set the OFFLINE state, so the next view creation loads again.
     */
    private void showOffline(boolean showError) {
        PullToRefreshLayout containerList = (PullToRefreshLayout)mRootView.findViewById(R.id.container_list);
        FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);

        ImageView image = (ImageView)containerOffline.findViewById(R.id.placeholder_image);
        TextView text = (TextView)containerOffline.findViewById(R.id.placeholder_text);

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
     * Binds mTweetList to the ListView; a new adapter is made when the list has none (first render
     * or after onDestroyView), otherwise the existing one is refilled with the current list
     * object.
     */
    private void renderView() {
        DoubleTapListView listView = (DoubleTapListView)getListView();
        if (getListAdapter() == null) {
            mAdapter = new TwitterFeedAdapter(getActivity(), mTweetList, mAdapterListener);
        }else{
            mAdapter.refill(getActivity(), mTweetList);
        }
        // A footer is added before setListAdapter and removed straight after, because on older
        // platform versions a footer added after the adapter is set does not show; this lets
        // showLazyLoadingProgress add the footer later.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_twitter_feed_footer, listView, false);
        listView.addFooterView(mFooterView);

        setListAdapter(mAdapter);
        listView.removeFooterView(mFooterView);
        // The listener is set again on each render, replacing the previous one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //what is the bottom iten that is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                //is the bottom item visible & not loading more already ? Load more !
                if ((lastInScreen == totalItemCount) && !(mTweetList.isEmpty()) && !mLazyLoading) {
                    // Example: first visible 10, 8 visible, 18 in total gives 18 == 18, so the
                    // next page is requested; an empty list or a pending load blocks it.
                    lazyLoadData();
                }
            }
        });
        // Double taps are sent to OnDoubleTap below, which removes a tweet's shield.
        listView.setOnItemDoubleClickListener(this);
    }

    // on item double tap remove the shield from the tweet
    @Override
    public void OnDoubleTap(AdapterView<?> parent, View view, int position, long id) {

        // The ListView position includes header rows, so it is shifted to an index into
        // mTweetList; footer positions end up at or past the list size and are skipped by the size
        // check.
        int listPosition = getListPosition(position);
        if (mTweetList != null && mTweetList.size() > listPosition) {
            TwitterEntity t = mTweetList.get(listPosition);
            // Only the entity in memory changes; the adapter redraws the row without it, and
            // nothing is sent to the server.
            t.setShield(null);
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnSingleTap(AdapterView<?> parent, View view, int position, long id) {
    }

    // subtract header view count
    private int getListPosition(int globalPosition) {
        int listPosition = globalPosition;
        if (getListView() != null) {
            listPosition = globalPosition - getListView().getHeaderViewsCount();
        }
        return listPosition;
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // The dialog is indeterminate and cannot be cancelled by the user, so it stays until
            // hideProgressDialog runs from a share callback.
            mProgressDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.fragment_compose_post_progress), true, false);
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /*
     * ********************************************************************************************
     * Facebook related methods
     * ********************************************************************************************
     */

    private void onFacebookStateChange(Session session, SessionState state, Exception exception) {
        Logcat.d("Fragment.onFacebookStateChange(): " + state.toString());

        // An open session ends any login this fragment started; a token update is ignored.
        if (session.isOpened()) {
            mLoginStarted = false;
        }
        else if (state.compareTo(SessionState.OPENED_TOKEN_UPDATED) == 0) {
            // do nothing for now
        }
        else if (!mLoginStarted) {
            // Any other state (closed, failed, just created) starts one new login, and this flag
            // blocks further ones until a session opens.
            mLoginStarted = true;

            // close active session
            Session activeSession = Session.getActiveSession();
            // The current session is closed before a new one is built with the application id read
            // from the app's metadata, then made the active session.
            if (activeSession != null) activeSession.close();

            Session.Builder builder = new Session.Builder(getActivity());
            builder.setApplicationId(Utility.getMetadataApplicationId(getActivity()));
            activeSession = builder.build();
            Session.setActiveSession(activeSession);

            // Only a session still in a created state can be opened; it asks for read permissions
            // with friends as the default audience, using single sign-on and falling back to the
            // web dialog.
            if (activeSession.getState().equals(SessionState.CREATED) ||
                activeSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
              final Session.OpenRequest openRequest = new Session.OpenRequest(this);
              openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
              openRequest.setPermissions(Arrays.asList("email","user_friends","friends_status","read_stream",
                      "user_groups","read_insights","friends_photos","user_photos",
                      "friends_photo_video_tags","user_photo_video_tags"));
              openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
              activeSession.openForRead(openRequest);
            }
        }
    }

    private void showCoachScreen() {
        MainActivity activity = (MainActivity) getActivity();
        // The target fragment lets the coach dialog reach this fragment, which implements its
        // dismiss listener; the unshield dialog below gets no target.
        if (getActivity() != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            CoachScreenDialog newFragment = CoachScreenDialog.newInstance();
            newFragment.setTargetFragment(this, 0);
            newFragment.show(ft, "coach_screen_dialog");
        }
    }

    private void showUnshieldScreen() {
        MainActivity activity = (MainActivity) getActivity();
        if (getActivity() != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            UnshieldCoachDialog newFragment = UnshieldCoachDialog.newInstance();
            newFragment.show(ft, "unshield_screen_dialog");
        }
    }
    
    /*
     * ********************************************************************************************
     * ApiCall listener methods
     * ********************************************************************************************
     */

    @Override
    public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final ResponseApi response) {
        // Responses for other request types are only finished and counted; only TwitterFeedRequest
        // changes the feed.
        runTaskCallback(new Runnable() {

            @Override
            public void run() {
                if (call.getRequest().getClass().equals(TwitterFeedRequest.class)) {
                    Logcat.d("TwitterFeedFragment.onApiCallRespond(TwitterFeedRequest): " +
                             status.getStatusCode() + " " + status.getStatusMessage());

                    // The view is gone between onDestroyView and the next onCreateView, so no
                    // views are touched; the call is finished and the page loads again when its
                    // view comes back.
                    if (mRootView == null) {
                        // Resetting mViewState to null makes the next onActivityCreated load
                        // again, so a response arriving while there is no view is dropped.
                        mLazyLoading = false;
                        mViewState = null;
                        mRequestManager.finishRequest(call);
                        return;
                    }

                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        activity.getPullToRefreshAttacher().setRefreshComplete();
                    }

                    // A first-page response replaces the whole list with a new object, so
                    // renderView then refills the adapter with it.
                    if (mPage == 1) {
                        mTweetList = new ArrayList<TwitterEntity>();
                    }

                    // An analytics failure is swallowed so it cannot stop the feed from updating.
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("page", String.valueOf(mPage));
                        FlurryAgent.logEvent("Twitter", params);
                    } catch (Exception e) {}

                    // The response is cast to the feed type because the request class was checked
                    // above; a null list of posts adds nothing.
                    final TwitterFeedResponse twResponse = (TwitterFeedResponse)response;
                    final List<TwitterEntity> twitterEntity = twResponse.getTwitterPosts();
                    if (twitterEntity != null) mTweetList.addAll(twitterEntity);

                    // During a lazy load the adapter already holds mTweetList, so a notify is
                    // enough to show the appended tweets. Any other case goes through renderView.
                    if (mLazyLoading && mViewState == ViewState.CONTENT && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    else if (mTweetList != null) {
                        renderView();
                    }

                    // The footer is hidden and the list shown for both fresh and lazy loads, so a
                    // pull refresh or retry ends on the content container.
                    showLazyLoadingProgress(false);
                    showList();
                }

                mRequestManager.finishRequest(call);
                // The action bar spinner is turned off only when no other request is still
                // pending.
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
                if (call.getRequest().getClass().equals(TwitterFeedRequest.class)) {
                    Logcat.d("TwitterFeedFragment.onApiCallFail(TwitterFeedRequest): " +
                             status.getStatusCode() + " " + status.getStatusMessage() + " / " +
                             exception.getClass().getSimpleName() + " / " + exception.getMessage());

                    // Unlike the success path, the pull indicator is stopped before the view check
                    // here.
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        activity.getPullToRefreshAttacher().setRefreshComplete();
                    }

                    // As on success, a failure with no view clears the state so the page loads
                    // again when the view returns.
                    if (mRootView == null) {
                        mLazyLoading = false;
                        mViewState = null;
                        mRequestManager.finishRequest(call);
                        return;
                    }

                    // The list container is shown even after a failed first load, and the reason
                    // is reported as a toast by handleFail instead of the error placeholder.
                    showList();
                    showLazyLoadingProgress(false);
                    handleFail(exception);
                }

                mRequestManager.finishRequest(call);
                if (mRequestManager.getRequestsCount() == 0) {
                    showActionBarProgress(false);
                }
            }
        });
    }
    
    /**
     * Maps the exception to a toast message by exact class, so subclasses and a null exception
     * fall through to the general failure message.
     */
    private void handleFail(Exception exception) {
        int messageId;

        if (exception != null && exception.getClass().equals(UnknownHostException.class)) {
            messageId = R.string.global_apicall_unknown_host_toast;
        }
        else if (exception != null && exception.getClass().equals(FileNotFoundException.class)) {
            messageId = R.string.global_apicall_not_found_toast;
        }
        
        else if (exception != null && exception.getClass().equals(SocketTimeoutException.class)) {
            messageId = R.string.global_apicall_timeout_toast;
        }
        else if (exception != null && exception.getClass().equals(JsonIOException.class)) {
            // I/O and syntax errors from JSON parsing, a bad number and a wrong cast all count as
            // a parse failure with the same message.
            messageId = R.string.global_apicall_parse_fail_toast;
        }
        else if (exception != null && exception.getClass().equals(JsonSyntaxException.class)) {
            messageId = R.string.global_apicall_parse_fail_toast;
        }
        else if (exception != null && exception.getClass().equals(NumberFormatException.class)) {
            messageId = R.string.global_apicall_parse_fail_toast;
        }
        else if (exception != null && exception.getClass().equals(ClassCastException.class)) {
            messageId = R.string.global_apicall_parse_fail_toast;
        }
        else {
            messageId = R.string.global_apicall_fail_toast;
        }
        
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCoachDialogDismiss() {
        // Only when both coach dialogs were due at first start does dismissing the coach dialog
        // open the unshield dialog.
        if (mBothCoachDialog) showUnshieldScreen();
    }

    /*
     * ********************************************************************************************
     * Adapter listener methods
     * ********************************************************************************************
     */

    private OnTwitterFeedAdapterListener mAdapterListener = new OnTwitterFeedAdapterListener() {

        @Override
        public void retweetStatus(final TwitterEntity status) {
            // The retweet is sent through TwitterManager; the callbacks below update matching rows
            // in the adapter's list.
            mTwitterManager.retweetTweet(status, new TwitterManagerRetweetListener() {

                @Override
                public void onRetweetSuccess(Status status) {
                    // The returned status is the new retweet, so its retweeted status carries the
                    // id of the original tweet shown in the list.
                    if (mAdapter.getList() == null
                            || status == null
                            || status.getRetweetedStatus() == null)
                        return;
                    // Every matching entry is marked retweeted; no notify is made on this path.
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        if (status.getRetweetedStatus().getId() == mAdapter.getList()
                                .get(i).getId().longValue()) {

                                mAdapter.getList().get(i).setRetweetedByUser(true);

                        }
                    }

                }

                @Override
                public void onRetweetFailure(TwitterEntity status) {
                    // On failure the retweeted flag is set back to false on entries the loop
                    // matches, then the adapter redraws.
                    if (mAdapter.getList() == null || status == null
                            || status.getId() == null)
                        return;
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        if (status.getId() == mAdapter.getList().get(i).getId()) {

                                mAdapter.getList().get(i)
                                        .setRetweetedByUser(false);

                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

            });

        }

        @Override
        public void favoriteStatus(final TwitterEntity status) {
            // Favoriting goes through TwitterManager; success copies the server's favorited value,
            // failure copies back the entity's own flag.
            mTwitterManager.favoriteTweet(status, new TwitterManagerFavoriteListener(){

                @Override
                public void onTweetFavoriteSuccess(Status status) {
                    if (mAdapter.getList() == null
                            || status == null)
                        return;
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        if (status.getId() == mAdapter.getList()
                                .get(i).getId().longValue()) {
                            // The flag is taken from the returned status, so it follows whatever
                            // the server reports, favorited or not.
                            mAdapter.getList().get(i).setFavoritedByUser(status.isFavorited());
                        }
                    }
                }

                @Override
                public void onTweetFavoriteFailure(TwitterEntity status) {
                    if (mAdapter.getList() == null
                            || status == null) {
                        return;
                    }
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        if(status.getId() == mAdapter.getList().get(i).getId()){
                            // The entity's own favorited flag is written back to the matching
                            // entries, then the adapter redraws.
                            mAdapter.getList().get(i).setFavoritedByUser(status.isFavoritedByUser());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

            });

        }

        @Override
        public void twitterShare(final TwitterEntity entity) {

            // The share text is the shield placed into the share template; a tweet without a
            // shield gives an empty text.
            final String s = (entity.getShield() != null) ? String.format(
                    getResources().getString(R.string.share_twitter_text),
                    entity.getShield()) : "";

            DialogUtility.showConfirmDialog(
                    getActivity(),
                    getString(R.string.share_twitter_title),
                    s,
                    getString(R.string.share_twitter_ok),
                    getString(R.string.share_twitter_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After confirmation a blocking progress dialog is shown until the
                            // status update reports success or failure.
                            showProgressDialog();
                            mTwitterManager
                                    .updateTwitterStatus(s,
                                            new TwitterManagerStatusListener() {

                                                @Override
                                                public void onStatusUpdateSuccess(
                                                        twitter4j.Status status) {
                                                    hideProgressDialog();
                                                    Toast.makeText(
                                                                    getActivity(),
                                                                    getResources()
                                                                            .getString(
                                                                                    R.string.share_twitter_shared),
                                                                    Toast.LENGTH_LONG)
                                                            .show();

                                                }

                                                @Override
                                                public void onStatusUpdateFailure() {
                                                    // A failed update only closes the dialog; no message
                                                    // is shown.
                                                    hideProgressDialog();
                                                }
                                            });
                        }
                    }, null);
        }

        @Override
        public void facebookShare(final TwitterEntity entity) {
            Preferences pref= new Preferences(getActivity());
            // Without a stored Facebook token the user is told to log in and nothing is posted.
            if (pref.getFacebookAccessToken() == null) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.share_facebook_logout), Toast.LENGTH_LONG).show();
              }else {
                  // request Facebook publish permissions if they are missing
                  List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
                 
                  // With no active session nothing happens and no message is shown.
                  Session session = Session.getActiveSession();
                  if (session != null) {
                      
                      List<String> permissions = session.getPermissions();
                      // When publish permissions are missing they are requested and the method
                      // ends; the user must tap share again once they are granted.
                      if (!FacebookManager.isSubsetOf(PERMISSIONS, permissions)) {
                          Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                  TwitterFeedFragment.this, PERMISSIONS);
                          session.requestNewPublishPermissions(newPermissionsRequest);
                          
                      } else {
                      
                          // Same text as the Twitter share: the shield placed in the share
                          // template, or empty without a shield.
                          final String s = (entity.getShield() != null) ? String.format(
                                  getResources().getString(R.string.share_twitter_text),
                                  entity.getShield()) : "";
                          
                          DialogUtility.showConfirmDialog(getActivity(),
                                  getString(R.string.share_facebook_title), s,
                                  getString(R.string.share_facebook_ok),
                                  getString(R.string.share_facebook_cancel),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          showProgressDialog();
                                          // The text is posted with a fixed link; the progress
                                          // dialog closes on any response, and the toast appears
                                          // only when the response has no error.
                                          FacebookManager.commentPostLink(s, "http://www.sample-site.example/", 
                                                  new Request.Callback() {
                            
                                                      @Override
                                                      public void onCompleted(Response response) {
                                                          hideProgressDialog();
                                                          if(response.getError()==null){
    
                                                              Toast.makeText(getActivity(),
                                                                      getResources()
                                                                              .getString(
                                                                                      R.string.share_facebook_shared),
                                                                      Toast.LENGTH_LONG)
                                                                      .show();
                                                         } 
                                                      }
                                                 });
                                     }
                                 }, null);
                          }
                    }
            }
        }

        @Override
        public void onLinkClicked(final String url, final String title) {
            // Link taps are run through runTaskCallback before starting the activity.
            runTaskCallback(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The web view activity reads the URL and title from these two extra keys.
                    intent.putExtra("INTENT_WEBVIEW_URL", url);
                    intent.putExtra("INTENT_WEBVIEW_TITLE", title);
                    startActivity(intent);
                }
            });
        }


    };

}
