/*
 * Supplies a view pager with one AlbumFragment per image URL, keeping the page count in a separate
 * field that is set from the URL list in the constructor and again after refreshPhotos appends
 * URLs. refreshPhotos turns each photo into at most one URL and then calls notifyDataSetChanged,
 * so the pager re-reads getCount and can build pages for the new positions.
 */
package com.welredex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welredex.android.facebook.entity.FacebookFullPhoto;
import com.welredex.android.fragment.AlbumFragment;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Cached rather than read from mUrls, so it must be reset whenever mUrls grows, as
     * refreshPhotos does before notifying.
     */
    private int mFragmentCount;
    private ArrayList<String> mUrls;

    public AlbumFragmentPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        mUrls = urls;
        // urls must be non-null here, because its size is read at once.
        mFragmentCount = urls.size();
    }

    @Override
    public int getCount() {
        return mFragmentCount;
    }

    @Override
    public Fragment getItem(int position) {
        return AlbumFragment.newInstance(mUrls.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is only the position index, for example "Fragment 2" for the third page.
        String title = "Fragment " + position;
        return title;
    }

    /**
     * Refill displaying Fragments
     */
    public void refill() {
        notifyDataSetChanged();
    }

    /**
     * Builds the tag that FragmentPagerAdapter gives to the fragment at a
     * position of the view pager.
     *
     * @param viewPagerId View Pager resource Id
     * @param position Position of item
     * @return Formatted tag name
     */
    public static String getFragmentTag(int viewPagerId, int position) {
        return "android:switcher:" + viewPagerId + ":" + position;
    }

    /**
     * Appends rather than replaces, so earlier URLs keep their positions. A photo with a non-empty
     * image list adds the src of its widest image; otherwise it adds its srcBig if that is
     * non-null, or nothing. A null photoList changes nothing and does not notify.
     */
    public void refreshPhotos(List<FacebookFullPhoto> photoList) {
        if (null != photoList) {
            if (null == mUrls) {
                mUrls = new ArrayList<String>();
            }
            for (int j = 0; j < photoList.size(); j++) {
                if (null != photoList.get(j).getImages() && photoList.get(j).getImages().size() != 0) {
                    // pick the widest available image
                    long max = 0;
                    // Widths 320, 720, 480 keep the 720 image. Ties keep the first, because the
                    // comparison is strict. If no width is above 0, help stays empty and an empty
                    // URL is added.
                    String help = "";
                    for (int i = 0; i < photoList.get(j).getImages().size(); i++) {
                        if (max < photoList.get(j).getImages().get(i).getWidth()) {
                            max = photoList.get(j).getImages().get(i).getWidth();
                            help = photoList.get(j).getImages().get(i).getSrc();
                        }
                    }
                    mUrls.add(help);
                } else {
                    if (null != photoList.get(j).getSrcBig()) {
                        mUrls.add(photoList.get(j).getSrcBig());
                    }
                }
            }

            // Recounted before notifying so getCount already returns the new size when the pager
            // asks.
            mFragmentCount = mUrls.size();

            notifyDataSetChanged();
        }
    }
}
