/*
 * Backs a ViewPager with one image view per preview page URL. A page is built and added to the
 * container when the pager asks for its position, and removed when the pager drops it.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.util.List;

/**
 * The pages of an online preview, one image per page.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mPageUrls;

    public PreviewPagerAdapter(Context context, List<String> pageUrls) {
        mContext = context;
        mPageUrls = pageUrls;
    }

    @Override
    public int getCount() {
        return mPageUrls.size();
    }

    public String getPageUrl(int position) {
        return mPageUrls.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(mContext);
        // FIT_CENTER scales the whole page to fit while keeping its proportions.
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtil.displayImage(mPageUrls.get(position), page, ImageLoaderUtil.getDefaultOptions());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position; nothing else is
        // released.
        container.removeView((View) object);
    }
}
