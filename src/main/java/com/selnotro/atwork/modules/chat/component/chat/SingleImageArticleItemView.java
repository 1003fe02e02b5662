/*
 * Shows the first article of an article message as a card with title, formatted creation time,
 * summary and cover image. Tapping the card opens that article with the session given at
 * construction. The constructor inflates and sizes the views before it stores the session and
 * context, then attaches the click handler. bindMessage fills the views and remembers the article
 * that the click handler later opens.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.chat.article.ArticleOpener;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SingleImageArticleItemView extends LinearLayout implements ChatItemView {


    private LinearLayout articleLayout;
    private TextView titleView;
    private TextView timeView;
    private TextView summaryView;
    private ImageView coverView;
    private TextView readView;

    private ArticleChatMessage articleMessage;
    private ArticleItem articleItem;
    private Session session;
    private Context mContext;

    public SingleImageArticleItemView(Context context, Session session) {
        super(context);
        initView(context);
        this.session = session;
        mContext = context;
        registerListener();
    }

    /**
     * Uses the context parameter, because the session and mContext fields are not yet assigned
     * when the constructor calls this.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_single_imag_article, this);
        titleView = (TextView) view.findViewById(R.id.single_article_title);
        timeView = (TextView) view.findViewById(R.id.single_article_time);
        coverView = (ImageView) view.findViewById(R.id.single_article_cover);
        // The cover width is the a_2.dy result minus 40dp, and its height keeps a 9:5 ratio by
        // integer math. A 900px width gives 500px and a 1000px width gives 555px.
        int padding = DensityUtil.dip2px(context, 40.0F);
        int coverWidth = com.fsck.k9.activity.setup.a_2.dy(context) - padding;
        coverView.getLayoutParams().width = coverWidth;
        coverView.getLayoutParams().height = coverWidth * 5 / 9;
        summaryView = (TextView) view.findViewById(R.id.single_article_summary);
        readView = (TextView) view.findViewById(R.id.single_read_article);
        articleLayout = (LinearLayout) view.findViewById(R.id.single_article_layout);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        // Expects an ArticleChatMessage with at least one article. Only the first is shown, and it
        // is also the one opened on tap.
        articleMessage = (ArticleChatMessage) message;
        articleItem = articleMessage.articles.get(0);
        titleView.setText(articleItem.title);
        timeView.setText(DateFormatUtils.formatTime(AtworkApplication.baseContext, articleItem.createTime));
        summaryView.setText(articleItem.summary);

        ImageLoaderUtil.displayImage(ArticleOpener.getArticleCoverUrl(articleItem), coverView,getDisplayImageOptions());
    }

    /**
     * A new options object is built on each bind. Images are cached in memory and on disk, and one
     * placeholder covers loading, an empty URL and failure.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.mipmap.loading_cover_size);
        builder.showImageForEmptyUri(R.mipmap.loading_cover_size);
        builder.showImageOnFail(R.mipmap.loading_cover_size);
        return builder.build();
    }

    private void registerListener() {
        this.articleLayout.setOnClickListener(v-> openArticle());
    }

    private void openArticle() {
        // articleItem is null until the first bindMessage. In that case a toast reports that no
        // article URL is configured instead of opening anything.
        if (articleItem != null) {
            ArticleOpener.openSessionArticle(mContext, session, articleItem);
        } else {
            ToastUtil.showToast(getResources().getString(R.string.article_url_not_config));
        }
    }

    /**
     * Returns the bound message's delivery id, or null before any bind.
     */
    public String getMsgId() {
        if (articleMessage != null) {
            return articleMessage.deliveryId;
        }
        return null;
    }
}
