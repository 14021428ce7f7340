/*
 * Fills a grid with category tiles, each showing a title, an icon and a background colour parsed
 * from the category's colour string. Icons load asynchronously through the shared image loader
 * with memory and disk caching. Tiles are recycled through a ViewHolder kept as the view's tag,
 * and refill swaps the list and notifies the grid.
 */
package com.welredex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.welredex.android.R;
import com.welredex.android.entity.CategoryEntity;

import java.util.ArrayList;

/**
 * Grid Category Adapter
 */
public class ShieldsCategoriesAdapter extends BaseAdapter {

    static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        LinearLayout wrapLinearLayout;
    }

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Context mContext;
    private ArrayList<CategoryEntity> mCategoryEntityList;
    private DisplayImageOptions mDisplayImageOptions;

    public ShieldsCategoriesAdapter(Context context, ArrayList<CategoryEntity> categoryEntityList) {
        mContext = context;
        mCategoryEntityList = categoryEntityList;

        // Only caching and the displayer are set, with no stub or placeholder images, unlike the
        // comments adapter.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
        // mCategoryEntityList must be non-null here.
        return mCategoryEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null != mCategoryEntityList ? mCategoryEntityList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.fragment_shields_categories_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.titleTextView =
                    (TextView) view.findViewById(R.id.fragment_shields_categories_item_title);

            holder.iconImageView =
                    (ImageView) view.findViewById(R.id.fragment_shields_categories_item_icon);

            holder.wrapLinearLayout =
                    (LinearLayout) view.findViewById(R.id.fragment_shields_categories_item_wrap);

            view.setTag(holder);
        }

        CategoryEntity category = mCategoryEntityList.get(position);
        // A null category leaves a recycled tile with its previous title, colour and icon.
        if (null != category) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.titleTextView.setText(category.getCategoryName());
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a supported colour
            // name, for example "#3F51B5". Any other string throws IllegalArgumentException, so
            // every category needs a well-formed colour.
            holder.wrapLinearLayout.setBackgroundColor(Color.parseColor(category.getBackgroundColor()));
            // Called on every bind so that a recycled tile's icon is replaced by this category's
            // image.
            mImageLoader.displayImage(category.getImageUrl(), holder.iconImageView,
                    mDisplayImageOptions);
        }

        return view;
    }

    /**
     * Refill Categories List
     *
     * @param context Context
     * @param categoryEntityList Category entity list to use
     */
    public void refill(Context context, ArrayList<CategoryEntity> categoryEntityList) {
        mContext = context;
        mCategoryEntityList = categoryEntityList;
        notifyDataSetChanged();
    }
}
