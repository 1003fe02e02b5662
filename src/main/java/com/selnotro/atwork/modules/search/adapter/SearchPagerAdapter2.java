/*
 * Backs a ViewPager of search results with one RecyclerView page per SearchContent category. Each
 * category's page always comes first. initPages registers the categories, and setPageItems,
 * clearPage and clearData then change the per-category lists held in pageData. getItemPosition
 * returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages through instantiateItem.
 * That rebuild is also when the current key, search action and click handling reach each page's
 * SearchResultAdapter. Clicks on items go to SearchActionHelper, and touches on a page are
 * reported to the optional scroll listener.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.listener.SearchScrollListener;
import com.selnotro.atwork.modules.search.util.SearchActionHelper;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchPagerAdapter2 extends PagerAdapter {

    /**
     * Used both to inflate page views and to resolve title strings. Item clicks are handled only
     * when it is an Activity.
     */
    private Context mContext;

    /**
     * Search text handed to every SearchResultAdapter when its page is built. A change takes
     * effect only after pages are re-instantiated.
     */
    private String mKey;

    private SearchAction searchAction = SearchAction.DEFAULT;

    /**
     * Optional. When null, page touches are ignored.
     */
    private SearchScrollListener scrollListener;

    /**
     * 每个page的数据
     */
    protected LinkedHashMap<SearchContent, List<ShowListItem>> pageData = new LinkedHashMap<>();

    /**
     * 每个page的类型
     */
    protected List<SearchContent> pageContents = new ArrayList<>();

    /**
     * Passed through unchanged to SearchActionHelper on each item click. It may be null if never
     * set.
     */
    private SelectToHandleAction selectToHandleAction;

    public SearchPagerAdapter2(Context context) {
        this.mContext = context;
    }

    /**
     * Call this once before the pager reads the count. Passing SEARCH_ALL or a duplicate category
     * in contents leaves pageContents longer than pageData, and getCount then returns fewer pages
     * than there are titles.
     */
    public void initPages(SearchContent[] contents) {
        //添加总的
        pageContents.add(SearchContent.SEARCH_ALL);
        pageData.put(SearchContent.SEARCH_ALL, new ArrayList<>());

        for (SearchContent content : contents) {
            pageContents.add(content);
            pageData.put(content, new ArrayList<>());
        }
    }

    /**
     * 清空某一分类数据
     */
    public void clearPage(SearchContent content) {
        // Throws NullPointerException if content was never registered through initPages.
        pageData.get(content).clear();
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearData() {
        for (List<ShowListItem> items : pageData.values()) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置某一字段数据
     */
    public void setPageItems(SearchContent content, List<? extends ShowListItem> list) {
        // Reuses the registered list object, so a page adapter built from it sees the new items.
        // It does not call notifyDataSetChanged, so the pager refreshes only on a later notify.
        List<ShowListItem> items = pageData.get(content);
        items.clear();
        items.addAll(list);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for every instantiation. Nothing is recycled, which matches
        // POSITION_NONE discarding pages on each notify.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_search_result, null);
        if (view.getParent() == null) {
            container.addView(view);
        }
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_item_pager_search_result);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // For SEARCH_ALL the adapter gets a freshly built snapshot. Every other page gets the live
        // list stored in pageData.
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(mContext, getPageItems(position));
        searchResultAdapter.setKey(mKey);
        searchResultAdapter.setSearchAction(searchAction);
        searchResultAdapter.setOnItemClickListener((position1, item) -> onItemClick(position1, item));

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(searchResultAdapter);
        // Returning false from onPageTouch leaves the event unconsumed, so the RecyclerView still
        // scrolls while the listener is told.
        mRecyclerView.setOnTouchListener((v, event) -> onPageTouch(v, event));
        return view;
    }

    private void onItemClick(int position, ShowListItem showListItem) {
        if (mContext instanceof Activity) {
            SearchActionHelper.handleItemClick((Activity) mContext, showListItem, searchAction, selectToHandleAction);
        }
    }

    private boolean onPageTouch(View v, MotionEvent event) {
        if (null != scrollListener) {
            scrollListener.onScroll();
        }

        return false;
    }

    @Override
    public int getCount() {
        // The count comes from the map size, which equals pageContents.size() only when the
        // categories are distinct.
        return pageData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the ViewPager drop every page on notifyDataSetChanged and call instantiateItem
        // again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception during removal is printed and swallowed, so teardown carries on.
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SearchContent tempContent = pageContents.get(position);
        return SearchActionHelper.getTitle(tempContent);
    }

    /**
     * Returns null for a position whose category has no entry in pageData. For SEARCH_ALL, the
     * returned list is not stored anywhere.
     */
    public List<ShowListItem> getPageItems(int position) {
        SearchContent tempContent = pageContents.get(position);

        if (SearchContent.SEARCH_ALL == tempContent) {
            return buildSearchAllItems();
        }

        return pageData.get(tempContent);
    }

    public void setKey(String key) {
        mKey = key;
    }

    /**
     * Builds a standalone tab view titled like the page at position, with a fixed grey text
     * colour. position must be a valid index into pageContents.
     */
    public View createTabView(Context context, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_tab, null);

        TextView textView = (TextView) view.findViewById(R.id.tv_custom);
        textView.setText(getPageTitle(position));
        textView.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_999));
        return view;
    }

    /**
     * Sections always appear in this order: users, devices, discussions, apps, messages, Bing.
     * Each non-empty one is preceded by its title item, and empty or unregistered sections add
     * nothing. For example, 25 users and 3 apps give 1 + 25 + 1 (too-much marker) + 1 + 3 = 31
     * items.
     */
    public List<ShowListItem> buildSearchAllItems() {
        List<ShowListItem> items = new ArrayList<>();

        List<ShowListItem> users = pageData.get(SearchContent.SEARCH_USER);
        if (!CollectionUtils.isEmpty(users)) {
            items.add(createUserTitle());
            items.addAll(users);
        }


        // Adds the marker only when SEARCH_USER is registered and holds more than 20 users.
        if (users != null && users.size() > 20) {
            items.add(createTooMuchTitle());
        }


        List<ShowListItem> deviceInfos = pageData.get(SearchContent.SEARCH_DEVICE);
        if (!CollectionUtils.isEmpty(deviceInfos)) {
            items.add(createDeviceTitle());
            items.addAll(deviceInfos);
        }

        List<ShowListItem> discussions = pageData.get(SearchContent.SEARCH_DISCUSSION);
        if (!CollectionUtils.isEmpty(discussions)) {
            items.add(createGroupTitle());
            items.addAll(discussions);
        }

        List<ShowListItem> apps = pageData.get(SearchContent.SEARCH_APP);
        if (!CollectionUtils.isEmpty(apps)) {
            items.add(createAppTitle());
            items.addAll(apps);
        }


        List<ShowListItem> chats = pageData.get(SearchContent.SEARCH_MESSAGES);
        if (!CollectionUtils.isEmpty(chats)) {
            items.add(createChatTitle());
            items.addAll(chats);
        }


        List<ShowListItem> bings = pageData.get(SearchContent.SEARCH_BING);
        if (!CollectionUtils.isEmpty(bings)) {
            items.add(createBingTitle());
            items.addAll(bings);
        }

        return items;
    }

    public void setScrollListener(SearchScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setSearchAction(SearchAction searchAction) {
        this.searchAction = searchAction;
    }

    public void setSelectToHandleAction(SelectToHandleAction selectToHandleAction) {
        this.selectToHandleAction = selectToHandleAction;
    }

    /**
     * Returns the live stored list, or null for an unregistered category.
     */
    public List<ShowListItem> getItems(SearchContent searchContent){
        return pageData.get(searchContent);
    }


    /**
     * Differs from the other title factories only in setting isTooMuch, which lets the marker be
     * told apart from ordinary section headers.
     */
    public SearchTextTitleItem createTooMuchTitle() {
        SearchTextTitleItem titleItem =
                new SearchTextTitleItem(mContext.getResources().getString(R.string.search_user_too_much));
        titleItem.isTooMuch = true;
        return titleItem;
    }

    public SearchTextTitleItem createUserTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_user));
    }

    public SearchTextTitleItem createDeviceTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.device));
    }

    public SearchTextTitleItem createGroupTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_group));
    }

    public SearchTextTitleItem createAppTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_app));
    }

    public SearchTextTitleItem createChatTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_chat));
    }

    public SearchTextTitleItem createBingTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_bing));
    }

    /** The category the current search runs for. */
    private SearchContent selectedContent;

    public void setSelectedContent(SearchContent selectedContent) {
        this.selectedContent = selectedContent;
    }
}
