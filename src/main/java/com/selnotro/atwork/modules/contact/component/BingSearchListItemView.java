/*
 * A search-result row that inflates the shared contact list item layout and fills it from whatever
 * item is passed to bind, which stores the item and search key and then calls refresh. refresh
 * picks one of three renderings by the item's runtime type. A SearchBingItem gets a formatted
 * title, a request that fills the info line with a time suffix, and an avatar. A
 * BingWithContactSearch gets a request that fills the title, and a count line built from mCount.
 * Any other item shows its own avatar and title with the info line hidden. After every branch, the
 * first occurrence of the key in the title text is colored.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.RequestExecutor;
import com.selnotro.atwork.utils.ViewUtils;

public class BingSearchListItemView extends RelativeLayout {

    private TextView mTitleView;
    private TextView infoView;
    private ImageView selectView;
    private ImageView avatarView;
    private View rootView;

    /**
     * Set together with mKey by bind; refresh reads both.
     */
    private ShowListItem listItem;
    private String mKey;

    public BingSearchListItemView(Context context) {
        super(context);
        initView();
        // The click effect goes on the inner rl_root view that initView looks up, so initView must
        // run first.
        ViewUtils.setClickEffect(rootView);
    }

    public BingSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewUtils.setClickEffect(rootView);
    }

    private void initView() {
        LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as parent attaches the layout's children directly to this
        // RelativeLayout, so the lookups below search them.
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectView = (ImageView) view.findViewById(R.id.chat_list_select);
        // The job line and the selection mark of the shared contact layout are never shown in
        // search results.
        view.findViewById(R.id.contact_list_item_job).setVisibility(View.GONE);

        selectView.setVisibility(View.GONE);
    }

    public void refresh() {
        if (listItem instanceof SearchBingItem) {
            // Each branch starts by removing any tint on the avatar, but only when the domain
            // setting asks for it.
            clearAvatarColorFilter();
            SearchBingItem item = (SearchBingItem) listItem;

            //标题显示
            String title = BingMessageFormatter.formatTitle(item);
            mTitleView.setText(title);

            //时间
            String time = DateUtils.formatTime(item.getTime(), DateUtils.getTimeFormat(AtworkApplication.baseContext));
            // Keeps a %s slot ahead of the formatted time for the title format handed to the
            // request below; for example, a time of "10:30" gives "%s 10:30".
            String timeContent = "%s " + time;
            String discussionId = item.getDiscussionId();
            // The info text is not set here: infoView goes to the request together with the
            // discussion, user and domain ids and the format.
            RequestExecutor.execute(AvatarRequestBuilder.newInstance().setNameView(infoView).setDiscussionId(discussionId).setUserId(item.getId()).setDomainId(item.getDomainId()).setTitleFormat(timeContent));
            AvatarLoader.loadAvatar(avatarView, item.getId(), item.getDomainId(), true, true);
            infoView.setVisibility(View.VISIBLE);

        } else if (listItem instanceof BingWithContactSearch) {
            clearAvatarColorFilter();
            infoView.setVisibility(View.VISIBLE);

            BingWithContactSearch bingWithContactSearch = (BingWithContactSearch) listItem;
            AvatarLoader.loadAvatar(avatarView, bingWithContactSearch.getId(), bingWithContactSearch.getDomainId(), true, true);

            // In this branch the request is given the title view rather than the info view, and no
            // format is set.
            RequestExecutor.execute(AvatarRequestBuilder.newInstance().setNameView(mTitleView).setUserId(bingWithContactSearch.getId()).setDomainId(bingWithContactSearch.getDomainId()));

            // mCount fills the argument of the tip string, which becomes the info line.
            String titleInfo = getContext().getString(R.string.search_bing_with_contact_tip, bingWithContactSearch.mCount);
            infoView.setText(titleInfo);
        }
         else {
            clearAvatarColorFilter();
            ImageLoaderUtil.displayImage(listItem.getAvatar(), avatarView, ImageLoaderUtil.getDisplayOptions(-1));
            mTitleView.setText(listItem.getTitle());
            infoView.setVisibility(View.GONE);
        }
        // Highlighting works on whatever text the title view holds when refresh reaches this line.
        highlightKeyword(mTitleView);
    }

    private void clearAvatarColorFilter() {
        if (DomainSettingsManager.getInstance().shouldClearAvatarColorFilter()) {
            avatarView.clearColorFilter();
        }
    }

    private void highlightKeyword(TextView textView) {
        // The highlight color comes from the common_message_num_bg color resource.
        int main = getContext().getResources().getColor(R.color.common_message_num_bg);
        String title = textView.getText().toString();

        // An empty title leaves the text untouched.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        // Only the first occurrence is colored, and the match is case-sensitive, as String.indexOf
        // is. For example, title "Alice Wang" with key "Wang" gives start 6 and end 10.
        int indexStar = title.indexOf(mKey);


        if (indexStar == -1) {
            return;
        }
        int indexEnd = indexStar + mKey.length();
        SpannableString spannableString = new SpannableString(title);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(main);
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span does not take the
        // color.
        spannableString.setSpan(colorSpan, indexStar, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Each bind redraws the row at once, so a recycled row never keeps the previous item's
     * content.
     */
    public void bind(ShowListItem item, String key) {
        listItem = item;
        mKey = key;
        refresh();
    }

}
