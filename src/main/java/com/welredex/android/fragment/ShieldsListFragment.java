/*
 * Shows the shields of one category in a list and lets the user switch each one on or off through
 * server requests. The category id comes from the activity's intent extras. onActivityCreated
 * either starts a ShieldsForCategoryRequest or redraws from the retained list, depending on
 * mViewState. Replies come back through onApiCallRespond and onApiCallFail, which branch on the
 * request class. A switch change sends an AddShieldRequest or RemoveShieldRequest and parks the
 * entity in a field until the reply, and success updates the list, the active-shield count in
 * Preferences and the local ShieldModel records. The search text is kept in mSearch and reapplied
 * after every adapter refresh so filtered results stay filtered.
 */
package com.welredex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.R;
import com.welredex.android.adapter.ShieldsListAdapter;
import com.welredex.android.client.ApiCall;
import com.welredex.android.client.OnApiCallListener;
import com.welredex.android.client.RequestManager;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.AddShieldRequest;
import com.welredex.android.client.request.RemoveShieldRequest;
import com.welredex.android.client.request.ShieldsForCategoryRequest;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.client.response.ShieldsForCategoryResponse;
import com.welredex.android.database.model.ShieldModel;
import com.welredex.android.entity.ShieldApi;
import com.welredex.android.entity.ShieldEntity;
import com.welredex.android.listener.OnListItemSwitchChangeListener;
import com.welredex.android.task.TaskListFragment;
import com.welredex.android.utility.Logcat;
import com.welredex.android.utility.NetworkManager;
import com.welredex.android.utility.Preferences;
import com.welredex.android.utility.ViewState;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter's switch listener, the RequestManager callback and the SearchView query
 * listener, so row switches, server replies and search typing all land in this one object.
 */
public class ShieldsListFragment extends TaskListFragment implements
		OnListItemSwitchChangeListener, OnApiCallListener,
		SearchView.OnQueryTextListener {

	// data
	private int mCategoryId;
	/**
	 * Starts empty from the constructor and is replaced wholesale when a category response carries
	 * a non-null shield list; renderView hands this list to the adapter.
	 */
	private ArrayList<ShieldEntity> mShieldEntityList;

	// view data
	private boolean mActionBarProgress = false;
	/**
	 * Set in onCreateView and cleared in onDestroyView; showList, showProgress and showOffline
	 * look up views through it, so they may only run while the view exists.
	 */
	private View mRootView;
	/**
	 * Null means nothing has been shown yet; because the instance is retained, this value survives
	 * activity recreation and onActivityCreated uses it to decide between loading, redrawing and
	 * showing progress.
	 */
	private ViewState mViewState = null;

	// tasks, threads
	private RequestManager mRequestManager;

	// search
	private String mSearch;

	// temporary
	private ShieldEntity mActualAddShield;
	/**
	 * Each holds the entity of the add or remove request in flight; onSwitchChange refuses a new
	 * add or remove while either is running, so at most one of these is pending and the reply
	 * handler reads the matching entity.
	 */
	private ShieldEntity mActualRemoveShield;

	/**
	 * Created in renderView on the first response, so it is null until then; every use checks for
	 * null.
	 */
	private ShieldsListAdapter mAdapter;

	/**
	 * The list and RequestManager are created here rather than in onCreate; with setRetainInstance
	 * the same object is kept across recreation, so a running request and its manager survive.
	 */
	public ShieldsListFragment() {
		mShieldEntityList = new ArrayList<ShieldEntity>();
		mRequestManager = new RequestManager();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained fragment is not created again on activity recreation, so the extras below are
		// read once and the fields keep their values.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			handleSavedInstanceState(savedInstanceState);
		}
		// If the intent carries no "category" extra, mCategoryId stays 0 and the request is sent
		// with "0".
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			handleExtras(extras);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_shields_list, container,
				false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Null (first display) or OFFLINE starts a load, which is also the offline retry; CONTENT
		// redraws the held list into the new view; PROGRESS means the load is still running, so
		// only the spinner is shown and the reply will fill the list.
		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			loadData();
		} else if (mViewState == ViewState.CONTENT) {
			if (mShieldEntityList != null) {
				renderView();
			}
			showList();
		} else if (mViewState == ViewState.PROGRESS) {
			showProgress();
		}
		// The activity is new after recreation, so the action-bar spinner is restored from the
		// saved flag.
		showActionBarProgress(mActionBarProgress);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter is told to stop whenever the fragment pauses; before the first response
		// there is no adapter.
		if (mAdapter != null){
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
		mRootView = null;
		// Detaching the adapter makes getListAdapter return null, so the next renderView builds a
		// fresh adapter for the new ListView instead of refilling.
		setListAdapter(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		setUserVisibleHint(true);

	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_shields, menu);
		// Collapsing the search item filters with an empty string so the full list shows again.
		MenuItem searchItem = menu.findItem(R.id.ab_button_search);
		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionCollapse(MenuItem menuItem) {
						if (mAdapter != null)
							mAdapter.getFilter().filter("");
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}
				});
		// The action view may be absent, in which case no query listener is attached.
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
			searchView.setQueryHint(getString(R.string.ab_button_search_hint));
		}
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// ----------------------------------------------------------------------------------------------------

	private void loadData() {
		// Offline shows the offline container without a request; online, a category request
		// already running is not duplicated.
		if (NetworkManager.isOnline(getActivity())) {
			if (!mRequestManager
					.hasRunningRequest(ShieldsForCategoryRequest.class)) {
				showProgress();
				Preferences pref = new Preferences(getActivity());
				ShieldsForCategoryRequest request = new ShieldsForCategoryRequest(
						pref.getUserToken(), mCategoryId + "");
				mRequestManager.executeRequest(request, this);
			}
		} else {
			showOffline();
		}
	}

	/**
	 * Called when a row switch flips. If a request is busy or the device is offline, nothing is
	 * sent; notifyDataSetChanged redraws the rows from the entities, whose active flag this
	 * fragment changes only after a successful reply, and the filter is reapplied with mSearch so
	 * the search result is kept.
	 */
	@Override
	public void onSwitchChange(ShieldEntity shieldEntity, boolean isChecked) {

		if (isChecked) {
			if (NetworkManager.isOnline(getActivity())) {

				// Both request types are checked so an add and a remove never overlap, keeping the
				// single pending-entity rule.
				if (!mRequestManager.hasRunningRequest(AddShieldRequest.class)
						&& !mRequestManager
								.hasRunningRequest(RemoveShieldRequest.class)) {
					mActualAddShield = shieldEntity;
					showActionBarProgress(true);
					Preferences pref = new Preferences(getActivity());
					AddShieldRequest request = new AddShieldRequest(
							new ShieldApi(mActualAddShield.getShieldId(), pref
									.getUserToken()));
					mRequestManager.executeRequest(request, this);

				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
						mAdapter.getFilter().filter(mSearch);
					}
				}
			} else {
				// Offline the change is not sent: the list stays, the switch is drawn again from
				// the shield and the user is told.
				Toast.makeText(getActivity(), R.string.placeholder_offline, Toast.LENGTH_LONG).show();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter.getFilter().filter(mSearch);
				}
			}
		} else {
			if (NetworkManager.isOnline(getActivity())) {
				// Same busy check as the add branch, with the two request types in the other
				// order.
				if (!mRequestManager
						.hasRunningRequest(RemoveShieldRequest.class)
						&& !mRequestManager
								.hasRunningRequest(AddShieldRequest.class)) {
					mActualRemoveShield = shieldEntity;
					showActionBarProgress(true);
					Preferences pref = new Preferences(getActivity());
					RemoveShieldRequest request = new RemoveShieldRequest(
							new ShieldApi(mActualRemoveShield.getShieldId(),
									pref.getUserToken()));
					mRequestManager.executeRequest(request, this);
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
						mAdapter.getFilter().filter(mSearch);
					}
				}
			} else {
				Toast.makeText(getActivity(), R.string.placeholder_offline, Toast.LENGTH_LONG).show();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter.getFilter().filter(mSearch);
				}
			}
		}

	}

	// ----------------------------------------------------------------------------------------------------

	private void handleSavedInstanceState(Bundle savedInstanceState) {

	}

	/**
	 * A missing "category" key leaves mCategoryId unchanged.
	 */
	private void handleExtras(Bundle extras) {
		if (extras.containsKey("category")) {
			mCategoryId = extras.getInt("category");
		}
	}

	// ----------------------------------------------------------------------------------------------------

	private void showActionBarProgress(boolean isShow) {
		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(isShow);
		// Stored so onActivityCreated can restore the spinner after recreation.
		mActionBarProgress = isShow;
	}

	/**
	 * Each show method makes exactly one of the three containers visible and records it in
	 * mViewState.
	 */
	private void showList() {

		FrameLayout containerList = (FrameLayout) mRootView
				.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView
				.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView
				.findViewById(R.id.container_offline);

		containerList.setVisibility(View.VISIBLE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.GONE);

		mViewState = ViewState.CONTENT;
	}

	private void showProgress() {

		FrameLayout containerList = (FrameLayout) mRootView
				.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView
				.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView
				.findViewById(R.id.container_offline);

		containerList.setVisibility(View.GONE);
		containerProgress.setVisibility(View.VISIBLE);
		containerOffline.setVisibility(View.GONE);

		mViewState = ViewState.PROGRESS;
	}

	private void showOffline() {

		FrameLayout containerList = (FrameLayout) mRootView
				.findViewById(R.id.container_list);
		FrameLayout containerProgress = (FrameLayout) mRootView
				.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView
				.findViewById(R.id.container_offline);

		containerList.setVisibility(View.GONE);
		containerProgress.setVisibility(View.GONE);
		containerOffline.setVisibility(View.VISIBLE);

		mViewState = ViewState.OFFLINE;
	}

	/**
	 * If the ListView has no adapter (first load, or after onDestroyView cleared it), a new
	 * adapter wraps mShieldEntityList; otherwise the existing adapter is refilled with the current
	 * list.
	 */
	private void renderView() {
		// adapter
		if (getListAdapter() == null) {
			mAdapter = new ShieldsListAdapter(getActivity(), this,
					mShieldEntityList);
		} else {
			mAdapter.refill(getActivity(), this, mShieldEntityList);
		}
		setListAdapter(mAdapter);
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public void onApiCallRespond(final ApiCall apiCall,
			final ResponseStatus responseStatus, final ResponseApi response) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// The branch is chosen by the exact class of the finished request.
				if (apiCall.getRequest().getClass()
						.equals(ShieldsForCategoryRequest.class)) {
					ShieldsForCategoryResponse responseShields = (ShieldsForCategoryResponse) response;
					Logcat.d("ShieldListFragment.onApiCallRespond(ShieldsForCategoryRequest): "
							+ responseStatus.getStatusCode()
							+ " "
							+ responseStatus.getStatusMessage());
					// A null shield list still renders the held list (empty on a first load) and
					// switches to the list, so the progress container does not stay up; the status
					// message is then toasted.
					if (responseShields.getShields() != null) {
						mShieldEntityList = responseShields.getShields();
						renderView();
						showList();
					} else {
						renderView();
						showList();
						handleError("", responseStatus.getStatusMessage());
					}
				} else if (apiCall.getRequest().getClass()
						.equals(AddShieldRequest.class)) {
					Logcat.d("ShieldListFragment.onApiCallRespond(AddShieldRequest): "
							+ responseStatus.getStatusCode()
							+ " "
							+ responseStatus.getStatusMessage());
					// Only status 200 counts as success; any other code reverts the row by
					// redrawing.
					if (responseStatus.getStatusCode() == 200) {
						// success
						mActualAddShield.setShieldActive(true);
						// The entity passed by the adapter and the element in mShieldEntityList
						// are both flagged; the loop matches by shield id and stops at the first
						// match.
						if (mShieldEntityList != null) {
							for (int i = 0; i < mShieldEntityList.size(); i++)
								if (mActualAddShield.getShieldId() == mShieldEntityList
										.get(i).getShieldId()) {
									mShieldEntityList.get(i).setShieldActive(
											true);
									break;
								}
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mAdapter.getFilter().filter(mSearch);
						}

						// Analytics logging is wrapped so any exception from it is ignored and
						// cannot interrupt the update.
						try {
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("nameOfShield",
									mActualAddShield.getShieldName() + "");
							FlurryAgent.logEvent("Enable shield", articleParams);
						} catch (Exception e) {
						}

						// The stored active count goes up by one, e.g. 3 becomes 4, and a local
						// record is created with name, shield id and category id as strings.
						Preferences pref = new Preferences(getActivity());
						int activeShieldsCount = pref
								.getActiveShieldsCount();
						pref.setActiveShieldsCount(activeShieldsCount + 1);
						ShieldModel.create(mActualAddShield.getShieldName(),
								String.valueOf(mActualAddShield.getShieldId()), String.valueOf(mCategoryId));

					} else {
						// error
						if (mAdapter != null) {
							// Redrawing from the unchanged entity puts the switch back in its
							// previous position.
							mAdapter.notifyDataSetChanged();
							mAdapter.getFilter().filter(mSearch);
						}
						handleError("", responseStatus.getStatusMessage());
					}
				} else if (apiCall.getRequest().getClass()
						.equals(RemoveShieldRequest.class)) {
					Logcat.d("ShieldListFragment.onApiCallRespond(RemoveShieldRequest): "
							+ responseStatus.getStatusCode()
							+ " "
							+ responseStatus.getStatusMessage());
					if (responseStatus.getStatusCode() == 200) {
						// success
						mActualRemoveShield.setShieldActive(false);
						// Mirrors the add branch: both the adapter's entity and the matching list
						// element are cleared by id.
						if (mShieldEntityList != null) {
							for (int i = 0; i < mShieldEntityList.size(); i++)
								if (mActualRemoveShield.getShieldId() == mShieldEntityList
										.get(i).getShieldId()) {
									mShieldEntityList.get(i).setShieldActive(
											false);
									break;
								}
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mAdapter.getFilter().filter(mSearch);
						}

						try {
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("nameOfShield",
									mActualRemoveShield.getShieldName() + "");
							FlurryAgent
									.logEvent("Disable shield", articleParams);
						} catch (Exception e) {
						}

						Preferences pref = new Preferences(getActivity());
						int activeShieldsCount = pref
								.getActiveShieldsCount();
						// The stored count goes down by one, e.g. 4 becomes 3, and the local
						// record with this shield id is deleted.
						pref.setActiveShieldsCount(activeShieldsCount - 1);
						ShieldModel.delete(String.valueOf(mActualRemoveShield.getShieldId()));

					} else {
						// error
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mAdapter.getFilter().filter(mSearch);
						}
						handleError("", responseStatus.getStatusMessage());
					}
				}
				// The call is removed from the manager first; the spinner is hidden only if no
				// other request remains, e.g. it stays while a category load is still running.
				mRequestManager.finishRequest(apiCall);
				if (mRequestManager.getRequestsCount() == 0)
					showActionBarProgress(false);
			}
		});
	}

	@Override
	public void onApiCallFail(final ApiCall apiCall,
			final ResponseStatus responseStatus, final Exception exception) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				if (apiCall.getRequest().getClass()
						.equals(ShieldsForCategoryRequest.class)) {
					Logcat.d("ShieldsListFragment.onApiCallFail(ShieldsForCategoryRequest): "
							+ responseStatus.getStatusCode()
							+ " "
							+ responseStatus.getStatusMessage()
							+ " / "
							+ exception.getClass().getSimpleName()
							+ " / "
							+ exception.getMessage());
					// On a failed load the held list is still rendered and the list shown, leaving
					// the progress state; mViewState becomes CONTENT.
					renderView();
					showList();
					handleFail(exception);
				} else if (apiCall.getRequest().getClass()
						.equals(AddShieldRequest.class)) {
					Logcat.d("ShieldsListFragment.onApiCallFail(AddShieldRequest): "
							+ responseStatus.getStatusCode()
							+ " "
							+ responseStatus.getStatusMessage()
							+ " / "
							+ exception.getClass().getSimpleName()
							+ " / "
							+ exception.getMessage());
					// Hides the spinner right away; the count check below may hide it again, which
					// is harmless.
					showActionBarProgress(false);
					handleFail(exception);
					// Redrawing reverts the switch, as the entity was not changed.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
						mAdapter.getFilter().filter(mSearch);
					}
				} else if (apiCall.getRequest().getClass()
						.equals(RemoveShieldRequest.class)) {
					Logcat.d("ShieldsListFragment.onApiCallFail(RemoveShieldRequest): "
							+ responseStatus.getStatusCode()
							+ " "
							+ responseStatus.getStatusMessage()
							+ " / "
							+ exception.getClass().getSimpleName()
							+ " / "
							+ exception.getMessage());
					showActionBarProgress(false);
					handleFail(exception);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
						mAdapter.getFilter().filter(mSearch);
					}
				}
				mRequestManager.finishRequest(apiCall);
				if (mRequestManager.getRequestsCount() == 0)
					showActionBarProgress(false);
			}
		});
	}

	private void handleError(String errorType, String errorMessage) {
		// A null or empty message shows no toast; errorType is not read.
		if (errorMessage != null && !errorMessage.equals("")) {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void handleFail(Exception exception) {
		int textId = R.string.global_apicall_fail_toast;
		// Matching is on the exact class, so subclasses of these exceptions fall through to the
		// generic text; a null exception also gets the generic text.
		if (exception != null
				&& exception.getClass().equals(UnknownHostException.class)) {
			// no internet connection
			textId = R.string.global_apicall_unknown_host_toast;
		} else if (exception != null
				&& exception.getClass().equals(FileNotFoundException.class)) {
			// 404 error
			textId = R.string.global_apicall_not_found_toast;
		} else if (exception != null
				&& exception.getClass().equals(SocketTimeoutException.class)) {
			// time out
			textId = R.string.global_apicall_timeout_toast;
		} else if (exception != null
				&& exception.getClass().equals(JsonIOException.class)) {
			// parse fail
			textId = R.string.global_apicall_parse_fail_toast;
		} else if (exception != null
				&& exception.getClass().equals(JsonSyntaxException.class)) {
			// parse fail
			textId = R.string.global_apicall_parse_fail_toast;
		} else if (exception != null
				&& exception.getClass().equals(NumberFormatException.class)) {
			// entity cannot be parsed
			textId = R.string.global_apicall_parse_fail_toast;
		} else if (exception != null
				&& exception.getClass().equals(ClassCastException.class)) {
			// entity cannot be parsed
			textId = R.string.global_apicall_parse_fail_toast;
		}
		// The message chosen above is always shown, generic text included.
		Toast.makeText(getActivity(), textId, Toast.LENGTH_LONG).show();
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public boolean onQueryTextChange(String newText) {
		// The query is saved only once an adapter exists; it is the text reapplied after later
		// refreshes.
		if (mAdapter != null) {
			mSearch = newText;
			mAdapter.getFilter().filter(newText.toString());
		}
		// Returning false leaves the SearchView's own handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already happens on each text change, so submit adds nothing and returns false.
		return false;
	}

	// ----------------------------------------------------------------------------------------------------

}
