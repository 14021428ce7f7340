/*
 * Binds comments to rows that show the author's name, avatar, formatted time and text, finding
 * each author by matching the comment's from-id against a separate user list. Rows are recycled
 * through a ViewHolder kept as the view's tag, and refill swaps the context and both lists before
 * telling the list to redraw. Avatars load asynchronously through the shared image loader.
 */
package com.welredex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.welredex.android.R;
import com.welredex.android.facebook.entity.FacebookComment;
import com.welredex.android.facebook.entity.FacebookUser;
import com.welredex.android.listener.OnAnimateImageLoadingListener;
import com.welredex.android.utility.DateFormat;

import java.util.Date;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
    /**
     * Holds the row's child views, looked up once at inflation so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView textTextView;
        TextView timeTextView;
    }

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;
    private List<FacebookComment> mCommentList;
    private ImageLoadingListener mImageLoadingListener;
    private List<FacebookUser> mUserList;

    public CommentsAdapter(Context context, List<FacebookComment> commentList,
            List<FacebookUser> userList) {
        mContext = context;
        mCommentList = commentList;
        mUserList = userList;

        // A transparent stub shows while loading, and the placeholder shows for an empty URI or a
        // failed load. Images are cached in memory and on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.placeholder_photo)
                .showImageOnFail(R.drawable.placeholder_photo).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
        mImageLoadingListener = new OnAnimateImageLoadingListener();
    }

    @Override
    public int getCount() {
        // mCommentList must be non-null here, even though getItem checks for null.
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null != mCommentList ? mCommentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The parent supplies layout params, but attachToRoot is false because the list
            // attaches the row itself.
            view = inflater.inflate(R.layout.fragment_comments_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.nameTextView =
                    (TextView) view.findViewById(R.id.fragment_comments_item_name);
            holder.timeTextView =
                    (TextView) view.findViewById(R.id.fragment_comments_item_time);
            holder.textTextView =
                    (TextView) view.findViewById(R.id.fragment_comments_item_text);
            holder.avatarImageView =
                    (ImageView) view.findViewById(R.id.fragment_comments_item_avatar);

            view.setTag(holder);
        }

        // A null entry leaves a recycled row showing its previous comment.
        FacebookComment comment = mCommentList.get(position);

        if (null != comment) {
            ViewHolder holder = (ViewHolder) view.getTag();

            FacebookUser facebookUser = null;
            if (null != mUserList) {
                // Linear scan over all users with no break, so if several users share the id the
                // last one wins. No match leaves facebookUser null, which gives an empty name and
                // an empty avatar URL.
                for (int j = 0; j < mUserList.size(); j++) {
                    if (comment.getFromId() == mUserList.get(j).getId()) {
                        facebookUser = mUserList.get(j);
                    }
                }
            }

            String commentText = "";
            if (null != comment.getText()) {
                commentText = comment.getText();
            }

            // -1 marks a missing time and becomes 0, that is Date(0). Times are in seconds and are
            // multiplied by 1000 below; because date is a long the product stays long, so
            // 1400000000 becomes 1400000000000 ms without int overflow.
            long date = 0L;
            if (comment.getTime() != -1L) {
                date = comment.getTime();
            }

            String userName = "";
            if (null != facebookUser && null != facebookUser.getName()) {
                userName = facebookUser.getName();
            }

            holder.nameTextView.setText(userName);

            // comment time is in seconds
            holder.timeTextView.setText(DateFormat.dateToString(mContext, new Date(1000 * date)));
            holder.textTextView.setText(commentText);

            // The empty string makes the loader show the empty-URI placeholder.
            String imageUrl = "";
            if (null != facebookUser && null != facebookUser.getProfilePicture()
                    && null != facebookUser.getProfilePicture().getUrl()) {
                imageUrl = facebookUser.getProfilePicture().getUrl();
            }
            // Called on every bind, including recycled rows, so the ImageView is pointed at this
            // row's avatar.
            mImageLoader.displayImage(imageUrl, holder.avatarImageView, mDisplayImageOptions,
                    mImageLoadingListener);

        }

        return view;
    }

    /**
     * Refill Comments List
     *
     * @param context Context
     * @param commentList Comments to use
     * @param userList User's to use
     */
    public void refill(Context context, List<FacebookComment> commentList,
            List<FacebookUser> userList) {
        // Keeps the caller's lists as given; later changes to them show up on the next redraw.
        mContext = context;
        mCommentList = commentList;
        mUserList = userList;
        notifyDataSetChanged();
    }

    public void stop() {
    }
}
