/*
 * Lists shields, each with a name and a toggle, reports toggle clicks to a listener, and filters
 * the visible rows by name prefix. mShieldEntityList is the full source and mShieldEntityListShow
 * is what getCount, getItem and getView read. Both point at the same list after construction or
 * refill. performFiltering builds results from the full list, and publishResults installs them as
 * the shown list and notifies.
 */
package com.welredex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welredex.android.R;
import com.welredex.android.entity.ShieldEntity;
import com.welredex.android.listener.OnListItemSwitchChangeListener;

import java.util.ArrayList;

public class ShieldsListAdapter extends BaseAdapter implements Filterable {
    static class ViewHolder {
        ToggleButton switchToggleButton;
        TextView titleTextView;
    }

    private Context mContext;
    private OnListItemSwitchChangeListener mListener;
    /**
     * The unfiltered source that every filter pass reads from.
     */
    private ArrayList<ShieldEntity> mShieldEntityList;
    /**
     * The rows currently displayed: either the full list itself or a filter result.
     */
    private ArrayList<ShieldEntity> mShieldEntityListShow;

    public ShieldsListAdapter(Context context, OnListItemSwitchChangeListener listener,
            ArrayList<ShieldEntity> shieldEntityList) {
        mContext = context;
        mListener = listener;
        mShieldEntityList = shieldEntityList;
        mShieldEntityListShow = shieldEntityList;
    }

    @Override
    public int getCount() {
        // mShieldEntityListShow must be non-null here.
        return mShieldEntityListShow.size();
    }

    @Override
    public Object getItem(int position) {
        return null != mShieldEntityListShow ? mShieldEntityListShow.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.fragment_shields_list_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.titleTextView =
                    (TextView) view.findViewById(R.id.fragment_shields_list_item_title);
            holder.switchToggleButton =
                    (ToggleButton) view.findViewById(R.id.fragment_shields_list_item_switch);

            view.setTag(holder);
        }

        ShieldEntity shieldEntity = mShieldEntityListShow.get(position);

        if (null != shieldEntity) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.titleTextView.setText(shieldEntity.getShieldName());
            // setChecked does not fire the OnClickListener, so binding a recycled row never
            // reports a change.
            holder.switchToggleButton.setChecked(shieldEntity.isShiledActive());
            // A new listener replaces the one from the row's previous position, so clicks report
            // this row.
            holder.switchToggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToggleButton toggleButton = (ToggleButton) v;
                    // ToggleButton flips its state before calling the click listener, so isChecked
                    // is the new state. After filtering, the entry is a copy made in
                    // performFiltering, not the object held in the full list.
                    mListener.onSwitchChange(mShieldEntityListShow.get(position),
                            toggleButton.isChecked());
                }
            });
        }

        return view;
    }

    /**
     * Refill Shields List
     *
     * @param context Context
     * @param shieldEntityList Shields to use
     */
    public void refill(Context context, OnListItemSwitchChangeListener listener,
            ArrayList<ShieldEntity> shieldEntityList) {
        // The new list becomes both full and shown, which drops any active filter.
        mContext = context;
        mListener = listener;
        mShieldEntityList = shieldEntityList;
        mShieldEntityListShow = shieldEntityList;
        notifyDataSetChanged();
    }

    public void stop() {
    }

    @Override
    public Filter getFilter() {

        // Filter runs performFiltering on a worker thread and publishResults on the UI thread.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering always stores an ArrayList<ShieldEntity> in values, which is
                // what this cast relies on.
                mShieldEntityListShow = (ArrayList<ShieldEntity>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<ShieldEntity> FilteredArrList = new ArrayList<ShieldEntity>();

                // If the full list is null, it is rebuilt from the shown list before filtering.
                if (mShieldEntityList == null) {
                    mShieldEntityList = new ArrayList<ShieldEntity>(mShieldEntityListShow); // saves the original data
                }

                // A null or empty constraint returns the full list itself, which restores every
                // row.
                if (constraint == null || constraint.length() == 0) {

                    results.count = mShieldEntityList.size();
                    results.values = mShieldEntityList;
                } else {
                    // Case-insensitive prefix match using the default locale: "al" matches "Alpha"
                    // but not "Canal". Shield names must be non-null, or toLowerCase throws.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mShieldEntityList.size(); i++) {
                        String data = mShieldEntityList.get(i).getShieldName();
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            // Matches are new entities copied from id, name and active state, so
                            // the filtered list does not share objects with the full list.
                            FilteredArrList.add(new ShieldEntity(mShieldEntityList.get(i)
                                    .getShieldId(),
                                    mShieldEntityList.get(i).getShieldName(), mShieldEntityList.get(
                                            i).isShiledActive()));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
