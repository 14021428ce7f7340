/*
 * Settings screen that links Facebook and Twitter accounts to the backend, shows the stored
 * active-shields count, and opens the shields list, a feedback email, the store page and the terms
 * and privacy pages. A button click starts either a Facebook session (results come back through
 * UiLifecycleHelper and mFacebookCallback) or a Twitter OAuth round trip (TwitterManager, then
 * TwitterLoginActivity, then onActivityResult, then handleLoginResume). Either path ends in
 * sendUserLogin, which posts a LoginRequest with both provider user ids. onApiCallRespond stores
 * the returned user token and shields count, while failures roll back the provider named in mLogin
 * through handleLoginFail. Because the instance is retained, view state, spinner and progress
 * dialog flags survive rotation and are re-applied in onActivityCreated, and every asynchronous
 * callback is routed through runTaskCallback.
 */
package com.welredex.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.facebook.model.GraphUser;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.R;
import com.welredex.android.activity.ShieldsOffListActivity;
import com.welredex.android.activity.TwitterLoginActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.client.ApiCall;
import com.welredex.android.client.OnApiCallListener;
import com.welredex.android.client.RequestManager;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.LoginRequest;
import com.welredex.android.client.response.LoginResponse;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.entity.UserLogin;
import com.welredex.android.task.TaskFragment;
import com.welredex.android.twitter.TwitterManager;
import com.welredex.android.twitter.TwitterManagerLoginListener;
import com.welredex.android.twitter.TwitterPreferences;
import com.welredex.android.utility.DialogUtility;
import com.welredex.android.utility.Logcat;
import com.welredex.android.utility.NetworkManager;
import com.welredex.android.utility.Preferences;
import com.welredex.android.utility.ViewState;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Listens for both Twitter login events and backend API results; the single instance is retained
 * across configuration changes, so its fields outlive each hosting activity.
 */
public class SettingsFragment extends TaskFragment implements TwitterManagerLoginListener, OnApiCallListener{  

	/**
	 * Every activity result goes to the Facebook helper as well, so this request code is what
	 * marks a result as the Twitter login page returning.
	 */
	public static final int CODE_REQUEST_TWITTER_LOGIN = 99;
	/**
	 * Set in onCreateView and cleared in onDestroyView; every view lookup in this class goes
	 * through it.
	 */
	private View mRootView;
	
	/**
	 * Remembered so onActivityCreated can put the spinner back on a newly created activity.
	 */
	private boolean mActionBarProgress = false;
	/**
	 * Null means no state has been shown yet; onActivityCreated treats null the same as CONTENT.
	 */
	private ViewState mViewState = null;
	
	/* Facebook login variables */
	private boolean mFacebookLoginStarted;
	/**
	 * Forwards every Facebook session change to onFacebookStateChange; mFacebookLoginStarted
	 * decides whether that change sends a login to the backend.
	 */
	private Session.StatusCallback mFacebookCallback;
	
	/**
	 * Must receive each lifecycle call (create, resume, pause, activity result, save state,
	 * destroy) for Facebook login to finish.
	 */
	private UiLifecycleHelper mFacebookUiHelper;
	/* Facebook login variables end */
	
	/* Twitter login/registration */
	private ProgressDialog mProgressDialog;
	/**
	 * Set in onDestroyView from whether a dialog was open, and read in onActivityCreated to show
	 * it again on the new activity.
	 */
	private boolean mProgressDialogShown;
	private TwitterManager mTwitterManager;
	/* Twitter login/registration end */
	/* Backend API variables */
	private RequestManager mRequestManager;
	/**
	 * Either "fb" or "tw": the provider that triggered the last sendUserLogin, used to decide
	 * whose stored credentials are cleared when login fails or the device is offline.
	 */
	private String mLogin;
	/* Backend API variables end */
	
	/**  Default Constructor */
	public SettingsFragment(){
		// Created in the constructor, so with the retained instance the same manager and its
		// running-request bookkeeping survive rotation.
		mRequestManager = new RequestManager();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu hooks only delegate to the superclass.
		setHasOptionsMenu(true);
		// With a retained instance onCreate runs once, while onCreateView and onActivityCreated
		// run again for every new activity.
		setRetainInstance(true);
		
		// Built with the activity present at creation time; its login events come back to this
		// fragment's listener methods.
		mTwitterManager = new TwitterManager(getActivity(), this);
		if (savedInstanceState != null) handleSavedInstanceState(savedInstanceState);
		
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) handleExtras(extras);
		
		/* Facebook login */
		mFacebookCallback = new Session.StatusCallback() {
        	@Override
            public void call(final Session session, final SessionState state, final Exception exception) {
        		runTaskCallback(new Runnable() { @Override public void run() { onFacebookStateChange(session, state, exception); }  });
            }
        };
        // The helper gets the same callback; its onCreate receives the saved state so a session in
        // progress can be restored.
        mFacebookUiHelper = new UiLifecycleHelper(getActivity(), mFacebookCallback);
        mFacebookUiHelper.onCreate(savedInstanceState);
        // Cleared so a session that opens on its own, for example from a restored state, does not
        // send a backend login; only the Facebook button sets it.
        mFacebookLoginStarted = false;
        /* Facebook login end */
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only the null or CONTENT path calls renderView, so the buttons are wired only there; the
		// other states just show their container.
		if(mViewState==null || mViewState==ViewState.CONTENT){
			renderView();
			showContent();
		} else
		if(mViewState==ViewState.PROGRESS){ showProgress(); } else
		if(mViewState==ViewState.OFFLINE){ showOffline(); } else 
		if(mViewState==ViewState.EMPTY){ showEmpty(); }
		
		// Re-applies the remembered spinner state to the current activity.
		showActionBarProgress(mActionBarProgress);
		// Re-creates the Twitter progress dialog that onDestroyView dismissed with the old
		// activity.
		if(mProgressDialogShown){ showProgressDialog(); }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Required by UiLifecycleHelper so that pending session state changes are delivered.
		mFacebookUiHelper.onResume();
		// Re-reads the shields count on every resume, so a change made while another screen was in
		// front is shown on return.
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				/*UPDATE TEXT*/
				TextView countTextView = (TextView)mRootView.findViewById(R.id.fragment_settings_shields_count);
				Preferences pref = new Preferences(getActivity());
				int countNumber = pref.getActiveShieldsCount();
				countTextView.setText(String.valueOf(countNumber));

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		mFacebookUiHelper.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRootView=null;
		// The progress dialog belongs to the activity that goes away; onActivityCreated shows it on the next one.
		mProgressDialogShown = mProgressDialog!=null;
		// hideProgressDialog sets mProgressDialog to null, so the flag above must be computed
		// before this call.
		hideProgressDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook sign-on returns through here as well; the helper finishes the session open,
		// which then reaches mFacebookCallback.
		mFacebookUiHelper.onActivityResult(requestCode, resultCode, data);
		
		 // check resultCode for twitter login:
        if(requestCode == CODE_REQUEST_TWITTER_LOGIN && resultCode == Activity.RESULT_OK) {
        	// Key written by TwitterLoginActivity; it holds the callback URL reached after the
        	// user authorized.
        	final String uri = data.getStringExtra("RESULT_DATA_CALLBACK_URL");
        	runTaskCallback(new Runnable() {
				@Override
				public void run() {
					// The dialog stays up until onLoginSuccessReturn or onLoginFailureReturn hides
					// it; a result without a URL does nothing.
					if(uri!=null){ showProgressDialog(); handleTwitterLogin(uri); }
				}
			});
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Helper teardown, followed by dismissing any dialog that is still attached to the
		// activity.
		mFacebookUiHelper.onDestroy();
		hideProgressDialog();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		// Lets the helper store the session state in the same bundle that comes back in onCreate.
		mFacebookUiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	private void handleSavedInstanceState(Bundle savedInstanceState){
		
	}
	
	private void handleExtras(Bundle extras){
		
	} 
	
	/**
	 * The host activity must be an ActionBarActivity; the value is stored so the spinner can be
	 * restored after rotation.
	 */
	private void showActionBarProgress(boolean visible) {
		((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(visible);
		mActionBarProgress = visible;
	} 
	
	/**
	 * The four show methods make exactly one of the four containers visible and record which one
	 * it is in mViewState, so onActivityCreated can reproduce it.
	 */
	private void showContent(){
		FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
		FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);
		FrameLayout containerEmpty = (FrameLayout)mRootView.findViewById(R.id.container_empty);
		
		containerContent.setVisibility(View.VISIBLE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.GONE);
		containerEmpty.setVisibility(View.GONE);
		
		mViewState = ViewState.CONTENT;
	}
	
	private void showProgress(){
		FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
		FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);
		FrameLayout containerEmpty = (FrameLayout)mRootView.findViewById(R.id.container_empty);
		
		containerContent.setVisibility(View.GONE);
		containerProgress.setVisibility(View.VISIBLE);
		containerOffline.setVisibility(View.GONE);
		containerEmpty.setVisibility(View.GONE);
		
		mViewState = ViewState.PROGRESS;
	}
	
	/**
	 * Used by sendUserLogin when no network is available; it hides the content container,
	 * including the login buttons.
	 */
	private void showOffline(){
		FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
		FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);
		FrameLayout containerEmpty = (FrameLayout)mRootView.findViewById(R.id.container_empty);
		
		containerContent.setVisibility(View.GONE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.VISIBLE);
		containerEmpty.setVisibility(View.GONE);
		
		mViewState = ViewState.OFFLINE;
	}
	
	private void showEmpty(){
		FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
		FrameLayout containerProgress = (FrameLayout)mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout)mRootView.findViewById(R.id.container_offline);
		FrameLayout containerEmpty = (FrameLayout)mRootView.findViewById(R.id.container_empty);
		
		containerContent.setVisibility(View.GONE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.GONE);
		containerEmpty.setVisibility(View.VISIBLE);
		
		mViewState = ViewState.EMPTY;
	}
	
	/**
	 * Reads the stored login state to pick each button's background, then attaches all click
	 * handlers.
	 */
	private void renderView(){
		final ImageButton facebookImageButton = (ImageButton)mRootView.findViewById(R.id.fragment_settings_facebook_button);
		final ImageButton twitterImageButton = (ImageButton)mRootView.findViewById(R.id.fragment_settings_twitter_button);
		LinearLayout shieldsLinearLayout = (LinearLayout)mRootView.findViewById(R.id.fragment_settings_shields);
		LinearLayout feedbackLinearLayout = (LinearLayout)mRootView.findViewById(R.id.fragment_settings_feedback);
		LinearLayout rateLinearLayout = (LinearLayout)mRootView.findViewById(R.id.fragment_settings_rate);
		LinearLayout termsLinearLayout = (LinearLayout)mRootView.findViewById(R.id.fragment_settings_terms);
		LinearLayout privacyLinearLayout = (LinearLayout)mRootView.findViewById(R.id.fragment_settings_privacy);
		
		TextView countTextView = (TextView)mRootView.findViewById(R.id.fragment_settings_shields_count);
		Preferences pref = new Preferences(getActivity());
		int countNumber = pref.getActiveShieldsCount();
		countTextView.setText(String.valueOf(countNumber));

		Preferences preferences = new Preferences(getActivity());
		// Facebook counts as signed in when an access token is stored, not when a session happens
		// to be open.
		boolean isSignedFacebook = (preferences.getFacebookAccessToken() != null);
		// A linked account shows the provider image; an unlinked one shows the generic login
		// selector.
		facebookImageButton.setBackgroundResource(isSignedFacebook ? R.drawable.btn_login_facebook : R.drawable.selector_btn_login_bg);
		
		facebookImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences preferences = new Preferences(getActivity());
				// State is read again at click time because a logout or a rolled-back login may
				// have changed it since rendering.
				boolean isSignedFacebook = (preferences.getFacebookAccessToken() != null);
				
				 
				if(!isSignedFacebook){
					// Set before opening, so the OPENED state reached afterwards sends exactly one
					// backend login.
					mFacebookLoginStarted = true;
					
					/* Facebook login */
		            Session activeSession =  Session.getActiveSession();
		            // Closing and clearing the old session keeps its cached token from being
		            // reused by the new login.
		            if(activeSession!=null){ activeSession.closeAndClearTokenInformation(); activeSession.close(); }
		            
		            /* Session.Builder */
		            Session.Builder builder = new Session.Builder(getActivity());
		            // The application id comes from the manifest metadata.
		            builder.setApplicationId(Utility.getMetadataApplicationId(getActivity()));
				    activeSession = builder.build();
				    Session.setActiveSession(activeSession);
		    		// openForRead is only valid on a session that has not been opened yet, so
		    		// other states skip the login.
		    		if(activeSession.getState().equals(SessionState.CREATED) || activeSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)){
				    
		    			/* Session.OpenRequest */
		    			Session.OpenRequest openRequest = new Session.OpenRequest(SettingsFragment.this);
					    // The request is bound to this fragment, so the sign-on result comes back
					    // through this fragment's onActivityResult.
					    openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
					    openRequest.setPermissions(Arrays.asList("email", "user_friends", "friends_status", "read_stream", "user_groups", "read_insights", "friends_photos", "user_photos", "friends_photo_video_tags", "user_photo_video_tags"));
					    // Uses the installed Facebook app when present, and the web dialog
					    // otherwise.
					    openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					    activeSession.openForRead(openRequest);
					}
			        /* Facebook login end */
				} else {
					showFacebookLogoutDialog();
				}
			}
		});
		
        TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
     	// Twitter's signed-in state is a stored flag in TwitterPreferences, separate from the
     	// Facebook token.
     	boolean isSignedTwitter = twPreferences.isTwitterLogged();
     	twitterImageButton.setBackgroundResource(isSignedTwitter ? R.drawable.btn_login_twitter : R.drawable.selector_btn_login_bg);
		
		twitterImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
				boolean isSignedTwitter = twPreferences.isTwitterLogged();
				 
				if(!isSignedTwitter){
					TwitterPreferences twPreferences2 = new TwitterPreferences(getActivity());
					twPreferences2.setTwitterLogged(false);
					
					/* Twitter login/registration */
                    showProgressDialog();
                    // This callback URL must match the one passed to handleLoginResume; the
                    // manager answers with onLoginOpened or onLoginFailure.
                    mTwitterManager.loginByTwitter("oauth://spoilershieldcallbacksettings");
                    /* Twitter login/registration end */
				} else {
					showTwitterLogoutDialog();
				}
			}
		});
		
		shieldsLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences pref = new Preferences(getActivity());
				// With zero active shields the list screen is not opened.
				if(pref.getActiveShieldsCount()>0){
					Intent intent = new Intent(getActivity(), ShieldsOffListActivity.class);
					startActivity(intent);
				}
			}
		});
		
		feedbackLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens an email draft to the feedback address with a preset subject and an empty
				// body.
				startEmailActivity(getString(R.string.email_feedback), getString(R.string.fragment_settings_feedback_subject), "");
			}
		});
		
		rateLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMarketActivity();
			}
		});
		
		termsLinearLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startWebActivity(getString(R.string.link_terms), getString(R.string.fragment_webview_title_terms));
			}
		});
		
		privacyLinearLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startWebActivity(getString(R.string.link_privacy), getString(R.string.fragment_webview_title_privacy));
			}
		});
	}
	
	private void startMarketActivity(){
		// Opens the app URI with ACTION_VIEW; when no app can handle it a toast is shown instead.
		try { Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_uri))); startActivity(intent); } catch(ActivityNotFoundException exception){ Toast.makeText(getActivity(), R.string.fragment_settings_no_app_toast, Toast.LENGTH_LONG).show(); }
	}
	
	private void startWebActivity(String url, String title){
		// The extra keys here are the ones WebViewActivity reads for the page URL and title.
		try { Intent intent = new Intent(getActivity(), WebViewActivity.class); intent.putExtra("INTENT_WEBVIEW_URL", url);
		intent.putExtra("INTENT_WEBVIEW_TITLE", title);intent.putExtra("INTENT_WEBVIEW_DEFAULT", true);
		// A failure is only logged; the user sees nothing.
		startActivity(intent); } catch(ActivityNotFoundException exception){ Log.e("Settings_fragment", exception.toString()); }
	}
	
	private void startEmailActivity(String to, String subject, String text){
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
		try { Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject); intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(intent); } 
		catch(ActivityNotFoundException exception){ Toast.makeText(getActivity(), R.string.fragment_settings_no_app_toast, Toast.LENGTH_LONG).show(); }
	}
	
	private void showFacebookLogoutDialog(){
		Activity activity = getActivity();
		// The dialog needs a live activity; without one the click is ignored.
		if(activity!=null){
			DialogUtility.showConfirmDialog(getActivity(), getString(R.string.fragment_settings_facebook_logout_title) , getString(R.string.fragment_settings_facebook_logout_msg), getString(R.string.fragment_settings_facebook_logout_ok), getString(R.string.fragment_settings_facebook_logout_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Preferences preferences = new Preferences(getActivity());
					// Logout only clears local data; the Facebook session itself is not closed
					// here.
					preferences.setFacebookAccessToken(null);
					preferences.setFacebookUserId(null);
					
					TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
					// The backend user token is cleared only when Twitter is not linked either, so
					// one remaining provider keeps the user signed in.
					if(!twPreferences.isTwitterLogged()){ preferences.setUserToken(null); }
					
					((ImageButton)mRootView.findViewById(R.id.fragment_settings_facebook_button)).setBackgroundResource(R.drawable.selector_btn_login_bg);
				}
			}, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {   } }); 
		}
	}
	
	private void showTwitterLogoutDialog(){
		Activity activity = getActivity();
		if(activity!=null){
			DialogUtility.showConfirmDialog(getActivity(), getString(R.string.fragment_settings_twitter_logout_title) , getString(R.string.fragment_settings_twitter_logout_msg), getString(R.string.fragment_settings_twitter_logout_ok), getString(R.string.fragment_settings_twitter_logout_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
					twPreferences.setTwitterLogged(false);
					twPreferences.setTwitterUserId(null);
					
					Preferences preferences = new Preferences(getActivity());
					// Mirror of the Facebook rule: the user token is cleared only when no Facebook
					// token is stored.
					if(preferences.getFacebookAccessToken()==null){ preferences.setUserToken(null); }
					
					((ImageButton)mRootView.findViewById(R.id.fragment_settings_twitter_button)).setBackgroundResource(R.drawable.selector_btn_login_bg);
				}
			}, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {   } }); 
		}
	}
	
	/* Twitter login/registration */
	private void showProgressDialog(){
		// Guarded so repeated calls, for example from onActivityCreated and onActivityResult,
		// never stack two dialogs; it is indeterminate and cannot be cancelled by the user.
		if(mProgressDialog==null){
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.fragment_login_twitter_progress), true, false);
		}
	}
	
	private void hideProgressDialog(){
		if(mProgressDialog!=null){
			// Dismissing and then nulling lets showProgressDialog create a fresh dialog on the
			// next activity.
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	
	private void handleTwitterLogin(final String uri){
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				if(mTwitterManager!=null){
					// The callback URL must equal the one passed to loginByTwitter in renderView.
					mTwitterManager.handleLoginResume(uri, "oauth://spoilershieldcallbacksettings");
				}
			}
		});
	}
	
	@Override
	public void onLoginOpened(final String callbackUrl) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getActivity(), TwitterLoginActivity.class);
				intent.putExtra("INTENT_WEBVIEW_URL", callbackUrl);
				startActivityForResult(intent, CODE_REQUEST_TWITTER_LOGIN);
				// The dialog is hidden while the login page is up, and onActivityResult shows it
				// again once a callback URL returns.
				hideProgressDialog();
			}
		});
	}

	@Override
	public void onLoginFailure() {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				DialogUtility.showErrorMessage(getActivity(), getString(R.string.fragment_login_twitter_failed));
			}
		});
	}
	
	@Override
	public void onLoginSuccessReturn() {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				((ImageButton)mRootView.findViewById(R.id.fragment_settings_twitter_button)).setBackgroundResource(R.drawable.btn_login_twitter);
				// Registers the link with the backend, tagging the attempt as "tw" for rollback.
				sendUserLogin("tw");
			}
		});
	}

	@Override
	public void onLoginFailureReturn() {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				DialogUtility.showErrorMessage(getActivity(), getString(R.string.fragment_login_twitter_failed));
			}
		});
	}
	/* Twitter login/registration end */
	
	/* Facebook login */
	private void onFacebookStateChange(final Session session, final SessionState state, Exception exception) {
        // Runs for every state change, including closes and openings caused by restoring a
        // session.
        Logcat.d("3Fragment.onFacebookStateChange(): "+state.toString());
        
        if(state.isOpened()){
        	// Only whether a token exists is logged, not its value.
        	Logcat.d("1Fragment.onFacebookStateChange().getAccessToken(): "+(session.getAccessToken()!=null ? "<present>" : null));
        	Logcat.d("2Fragment.onFacebookStateChange().getPermissions(): "+session.getPermissions());
        	// Only a login started from the button goes on to the backend, so a session reopened
        	// by other means sends no login request.
        	if(mFacebookLoginStarted){
				final String facebookAccessToken = session.getAccessToken();
				
		        /* Request request */
		        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// A null user means the lookup failed; nothing is stored and an error
						// dialog is shown.
						if(user!=null){
							Preferences preferences = new Preferences(getActivity());
							preferences.setFacebookAccessToken(facebookAccessToken);
							((ImageButton)mRootView.findViewById(R.id.fragment_settings_facebook_button)).setBackgroundResource(R.drawable.btn_login_facebook);
							preferences.setFacebookUserId(user.getId());
							Logcat.d("Fb user id: "+user.getId()); 
							
							sendUserLogin("fb");
						} else {
							DialogUtility.showErrorMessage(getActivity(), getString(R.string.fragment_login_facebook_failed));
						}
					}
				});
				// The lookup runs asynchronously; the flag is cleared right after queuing it, so
				// later opened states such as token updates do not send again.
				Request.executeBatchAsync(request);
			    /* Request request end */
			    mFacebookLoginStarted = false;
        	}
		}
	}
	/* Facebook login end */
	
	/* Backend API */
	private void sendUserLogin(String login){
		// Stored before the network check, because both the offline path and the later API
		// callbacks read it.
		mLogin = login;
		if(NetworkManager.isOnline(getActivity())){
			// Only one LoginRequest runs at a time; a call made while one is running changes
			// nothing except mLogin.
			if(!mRequestManager.hasRunningRequest(LoginRequest.class)){
				Preferences preferences = new Preferences(getActivity());
				TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
				showActionBarProgress(true);
				// Carries both provider ids together; the id of a provider that is not linked may
				// be null.
				LoginRequest request = new LoginRequest(new UserLogin(preferences.getFacebookUserId(), twPreferences.getTwitterUserId()));
				mRequestManager.executeRequest(request, this);
			}
		} else {
			
			// Offline: the provider just linked is rolled back the same way handleLoginFail does
			// it, and the offline container replaces the content.
			if(mLogin!=null && mLogin.equals("fb")){
				Preferences preferences = new Preferences(getActivity());
				preferences.setFacebookAccessToken(null);
				preferences.setFacebookUserId(null);
				ImageButton facebookImageButton = (ImageButton)mRootView.findViewById(R.id.fragment_settings_facebook_button);
				facebookImageButton.setBackgroundResource(R.drawable.selector_btn_login_bg);
			}
			
			if(mLogin!=null && mLogin.equals("tw")){
				TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
				twPreferences.setTwitterLogged(false);
				twPreferences.setTwitterUserId(null);
				ImageButton twitterImageButton = (ImageButton)mRootView.findViewById(R.id.fragment_settings_twitter_button);
				twitterImageButton.setBackgroundResource(R.drawable.selector_btn_login_bg);
			}
			
			showOffline();
		}
	}
	
	@Override
	public void onApiCallRespond(final ApiCall call, final ResponseStatus status, final ResponseApi response) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// Only login responses are processed; every other request is just finished below.
				if(call.getRequest().getClass().equals(LoginRequest.class)){
					LoginResponse loginResponse = (LoginResponse)response;
					Logcat.d("LoginFragment.onApiCallRespond(LoginResponse): "+status.getStatusCode()+" "+status.getStatusMessage());
					
					// Success requires a membership that carries a user token; otherwise the
					// status message is shown and the provider in mLogin is rolled back.
					if(loginResponse.getMembership()!=null){
						if(loginResponse.getMembership().getUserToken()!=null){
							Preferences preferences = new Preferences(getActivity());
							preferences.setUserToken(((LoginResponse)response).getMembership().getUserToken());
							// A count of -1 is treated as absent, so the stored count is left
							// unchanged.
							if(loginResponse.getMembership().getShieldsCount()!=-1){
								preferences.setActiveShieldsCount(loginResponse.getMembership().getShieldsCount());
							}
							Logcat.d("User token received"); 
						} else {
							showActionBarProgress(false);
							handleError("", status.getStatusMessage());
							handleLoginFail();
						}
					} else {
						showActionBarProgress(false);
						handleError("", status.getStatusMessage());
						handleLoginFail();
					}
				}
				// Every call is finished, and the spinner stops only when no requests remain, so
				// it stays on while another request is still running.
				mRequestManager.finishRequest(call);
				if(mRequestManager.getRequestsCount()==0){ showActionBarProgress(false); }
			}
		});
	}
	
	@Override
	public void onApiCallFail(final ApiCall call, final ResponseStatus status, final Exception exception) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				if(call.getRequest().getClass().equals(LoginRequest.class)){
					Logcat.d("LoginFragment.onApiCallFail(LoginRequest): "+status.getStatusCode()+" "+status.getStatusMessage()+" / "+exception.getClass().getSimpleName()+" / "+exception.getMessage());
					showActionBarProgress(false);
					// Shows a toast matching the exception type, then rolls back the provider
					// named in mLogin.
					handleFail(exception); 
					handleLoginFail();
				}
				mRequestManager.finishRequest(call);
				if(mRequestManager.getRequestsCount()==0){ showActionBarProgress(false); }
			}
		});
	}
	
	/**
	 * Clears only the provider named in mLogin and resets its button; the other provider and the
	 * backend user token are left alone.
	 */
	private void handleLoginFail(){
		if(mLogin!=null && mLogin.equals("fb")){
			Preferences preferences = new Preferences(getActivity());
			preferences.setFacebookAccessToken(null);
			preferences.setFacebookUserId(null);
			ImageButton facebookImageButton = (ImageButton)mRootView.findViewById(R.id.fragment_settings_facebook_button);
			facebookImageButton.setBackgroundResource(R.drawable.selector_btn_login_bg);
		}
		
		if(mLogin!=null && mLogin.equals("tw")){
			TwitterPreferences twPreferences = new TwitterPreferences(getActivity());
			twPreferences.setTwitterLogged(false);
			twPreferences.setTwitterUserId(null);
			ImageButton twitterImageButton = (ImageButton)mRootView.findViewById(R.id.fragment_settings_twitter_button);
			twitterImageButton.setBackgroundResource(R.drawable.selector_btn_login_bg);
		}
	}
	
	private void handleError(String errorCode, String errorMessage){
		// A null or empty message shows no toast; errorCode is not used.
		if(errorMessage!=null && !errorMessage.equals("")){
			Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		}
	} 
	
	private void handleFail(Exception exception){
		// Matching uses getClass().equals, so only exact classes count: a subclass of
		// SocketTimeoutException, or a null exception, gets the generic global_apicall_fail_toast.
		int messageId=-1;
		/* Determine toast string identifier */
		if(exception!=null && exception.getClass().equals(UnknownHostException.class)){
			messageId = R.string.global_apicall_unknown_host_toast;
		} else 
		if(exception!=null && exception.getClass().equals(FileNotFoundException.class)){
			messageId = R.string.global_apicall_not_found_toast;
		} else 
		if(exception!=null && exception.getClass().equals(SocketTimeoutException.class)){
			messageId = R.string.global_apicall_timeout_toast;
		} else 
		if(exception!=null && exception.getClass().equals(JsonIOException.class)){
			messageId = R.string.global_apicall_parse_fail_toast;
		}  else 
		if(exception!=null && exception.getClass().equals(JsonSyntaxException.class)){
			messageId = R.string.global_apicall_parse_fail_toast;
		}   else 
		if(exception!=null && exception.getClass().equals(NumberFormatException.class)){
			messageId = R.string.global_apicall_parse_fail_toast;
		}  else 
		if(exception!=null && exception.getClass().equals(ClassCastException.class)){
			messageId = R.string.global_apicall_parse_fail_toast;
		}  else {
			messageId = R.string.global_apicall_fail_toast;
		}
		/* Display toast */
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
	}
	/* Backend API end */
}
