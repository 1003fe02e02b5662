package com.selnotro.atwork.modules.file.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the adapters of an ItemLargeDetailViewPager: one page per item.
 */
public abstract class ItemPagerAdapter extends PagerAdapter {
}
