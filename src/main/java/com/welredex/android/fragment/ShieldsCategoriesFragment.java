/*
 * Shows the shield categories in a grid, fetched from the backend with the stored user token, and
 * opens ShieldsListActivity with a category's id when one is tapped. The fragment is retained, so
 * mViewState, mCategoryList and mRequestManager outlive a configuration change, while the view and
 * the adapter are rebuilt. loadData starts the request, and its reply arrives through
 * onApiCallRespond or onApiCallFail. Both go through runTaskCallback, which holds them until a
 * view exists, then render the list and switch to the content state. showState keeps exactly one
 * of the content, progress and offline containers visible and records which one.
 */
package com.welredex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.R;
import com.welredex.android.activity.ShieldsListActivity;
import com.welredex.android.adapter.ShieldsCategoriesAdapter;
import com.welredex.android.client.ApiCall;
import com.welredex.android.client.OnApiCallListener;
import com.welredex.android.client.RequestManager;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.ShieldsCategoryRequest;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.client.response.ShieldsCategoryResponse;
import com.welredex.android.entity.CategoryEntity;
import com.welredex.android.task.TaskFragment;
import com.welredex.android.utility.NetworkManager;
import com.welredex.android.utility.Preferences;
import com.welredex.android.utility.ViewState;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Grid of the shield categories. A tap on one opens its shields in ShieldsListActivity.
 */
public class ShieldsCategoriesFragment extends TaskFragment implements OnApiCallListener {

	private View mRootView;
	/**
	 * Null until the first showState. onActivityCreated treats null like OFFLINE and starts a
	 * load.
	 */
	private ViewState mViewState = null;
	/**
	 * Starts empty and is replaced, not filled, by a successful reply, so the adapter must be
	 * handed the new list each time.
	 */
	private ArrayList<CategoryEntity> mCategoryList = new ArrayList<CategoryEntity>();
	/**
	 * Bound to the current view's grid, so it is dropped in onDestroyView and recreated by
	 * renderView for the next view.
	 */
	private ShieldsCategoriesAdapter mAdapter;
	private RequestManager mRequestManager = new RequestManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the loaded list, the state and the running request across
		// rotation. onActivityCreated then decides whether to reload.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_shields_categories, container, false);
		mRootView.findViewById(R.id.placeholder_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		GridView gridView = (GridView) mRootView.findViewById(R.id.fragment_shields_categories_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ShieldsListActivity.class);
				// position indexes mCategoryList directly, which holds as long as renderView last
				// gave the adapter this same list.
				intent.putExtra("category", mCategoryList.get(position).getCategoryId());
				startActivity(intent);
			}
		});
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A first start or an earlier offline state loads again. CONTENT redraws from the retained
		// list. PROGRESS only shows the spinner again, since the retained request will still
		// answer.
		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			loadData();
		} else if (mViewState == ViewState.CONTENT) {
			renderView();
			showState(ViewState.CONTENT);
		} else {
			showState(mViewState);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained fragment would otherwise keep the old view hierarchy alive through these
		// fields. renderView builds a new adapter for the next view.
		mRootView = null;
		mAdapter = null;
	}

	private void loadData() {
		// Offline shows the retry placeholder, whose click calls loadData again. A call made while
		// a ShieldsCategoryRequest is still running starts nothing.
		if (!NetworkManager.isOnline(getActivity())) {
			showState(ViewState.OFFLINE);
		} else if (!mRequestManager.hasRunningRequest(ShieldsCategoryRequest.class)) {
			showState(ViewState.PROGRESS);
			// A new Preferences is read on each load, so the token stored at the moment of the
			// request is the one sent.
			mRequestManager.executeRequest(new ShieldsCategoryRequest(new Preferences(getActivity()).getUserToken()), this);
		}
	}

	/**
	 * Shows the one container of the given state.
	 */
	private void showState(ViewState viewState) {
		FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
		FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);

		containerContent.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
		containerProgress.setVisibility(viewState == ViewState.PROGRESS ? View.VISIBLE : View.GONE);
		containerOffline.setVisibility(viewState == ViewState.OFFLINE ? View.VISIBLE : View.GONE);

		// Recorded so that onActivityCreated can put a recreated view back into the same state.
		mViewState = viewState;
	}

	private void renderView() {
		if (mAdapter == null) {
			mAdapter = new ShieldsCategoriesAdapter(getActivity(), mCategoryList);
			((GridView) mRootView.findViewById(R.id.fragment_shields_categories_grid)).setAdapter(mAdapter);
		} else {
			// refill hands the existing adapter the list, which may be a new object after a reply.
			mAdapter.refill(getActivity(), mCategoryList);
		}
	}

	@Override
	public void onApiCallRespond(final ApiCall apiCall, final ResponseStatus responseStatus, final ResponseApi response) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// The reply's categories replace the list only when present. Otherwise the old
				// list stays and a non-empty status message is toasted; either way the content
				// state follows.
				ArrayList<CategoryEntity> categories = ((ShieldsCategoryResponse) response).getCategory();
				if (categories != null) {
					mCategoryList = categories;
				} else if (responseStatus.getStatusMessage() != null && !responseStatus.getStatusMessage().equals("")) {
					Toast.makeText(getActivity(), responseStatus.getStatusMessage(), Toast.LENGTH_LONG).show();
				}
				renderView();
				showState(ViewState.CONTENT);
				// The request is finished last, so loadData can start a new one only after the
				// reply has been shown.
				mRequestManager.finishRequest(apiCall);
			}
		});
	}

	@Override
	public void onApiCallFail(final ApiCall apiCall, final ResponseStatus responseStatus, final Exception exception) {
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				// A failed call still shows content, either the list loaded earlier or an empty
				// grid, rather than the offline placeholder, plus a toast naming the cause.
				renderView();
				showState(ViewState.CONTENT);
				handleFail(exception);
				mRequestManager.finishRequest(apiCall);
			}
		});
	}

	/**
	 * The toast for a failed call, by the exact class of its exception, as on the other pages.
	 */
	private void handleFail(Exception exception) {
		// A subclass of one of these exceptions, or a null exception, falls to the general
		// message. For example, a SocketTimeoutException selects the timeout toast.
		Class<?> type = exception != null ? exception.getClass() : null;
		int messageId = R.string.global_apicall_fail_toast;
		if (UnknownHostException.class.equals(type)) {
			messageId = R.string.global_apicall_unknown_host_toast;
		} else if (FileNotFoundException.class.equals(type)) {
			messageId = R.string.global_apicall_not_found_toast;
		} else if (SocketTimeoutException.class.equals(type)) {
			messageId = R.string.global_apicall_timeout_toast;
		} else if (JsonIOException.class.equals(type) || JsonSyntaxException.class.equals(type)
				|| NumberFormatException.class.equals(type) || ClassCastException.class.equals(type)) {
			messageId = R.string.global_apicall_parse_fail_toast;
		}
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
	}
}
