/*
 * Shows each shield as a title-only row with no toggle, recycling rows through a ViewHolder kept
 * as the view's tag. refill replaces the context and the list, then notifies the list to redraw.
 */
package com.welredex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welredex.android.R;
import com.welredex.android.entity.ShieldEntity;

import java.util.List;

public class ShieldOffListAdapter extends BaseAdapter {
    static class ViewHolder {
        TextView titleTextView;
    }

    private Context mContext;
    private List<ShieldEntity> mShieldlList;

    public ShieldOffListAdapter(Context context, List<ShieldEntity> shieldList) {
        mContext = context;
        mShieldlList = shieldList;
    }

    @Override
    public int getCount() {
        // mShieldlList must be non-null here, unlike in getItem.
        return mShieldlList.size();
    }

    @Override
    public Object getItem(int position) {
        return null != mShieldlList ? mShieldlList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.fragment_shields_list_item_no_btn, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.titleTextView =
                    (TextView) view.findViewById(R.id.fragment_shields_list_item_title);

            view.setTag(holder);
        }

        // A null entry leaves a recycled row showing its old title.
        ShieldEntity shieldEntity = mShieldlList.get(position);

        if (null != shieldEntity) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.titleTextView.setText(shieldEntity.getShieldName());
        }

        return view;
    }

    /**
     * Refill Shields List
     *
     * @param context Context
     * @param shieldlList Shields to use
     */
    public void refill(Context context, List<ShieldEntity> shieldlList) {
        // The context is replaced too, because getView uses it to get the inflater for new rows.
        mContext = context;
        mShieldlList = shieldlList;
        notifyDataSetChanged();
    }

    public void stop() {
    }
}
