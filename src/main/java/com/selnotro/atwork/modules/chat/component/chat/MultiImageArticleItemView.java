/*
 * Renders a chat message holding several articles: the first article appears as a wide cover image
 * with its title, and the full list goes to a ListView through ArticleListAdapter. The constructor
 * inflates the views, attaches the adapter, stores the session and context, and then wires the
 * cover click. bindMessage keeps the message so that the click handler and getMsgId can read it
 * later. Tapping the cover opens the first article through ArticleOpener with the stored session.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.chat.adapter.ArticleListAdapter;
import com.selnotro.atwork.modules.chat.article.ArticleOpener;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MultiImageArticleItemView extends LinearLayout implements ChatItemView{

    private ListView articleListView;
    private ArticleListAdapter adapter;
    private ArticleChatMessage articleMessage;
    private ImageView coverImage;
    private TextView firstArticleText;
    private Session session;
    private Context mContext;


    public MultiImageArticleItemView(Context context, Session session) {
        super(context);
        // initViews has to run before initAdapter, because the adapter is set on the ListView that
        // initViews looks up.
        initViews(context);
        initAdapter(session);
        this.session = session;
        this.mContext = context;
        registerListener();
    }

    private void registerListener() {
        coverImage.setOnClickListener(v -> {
            // articleMessage is read when the click happens, not when the listener is set, so a
            // reused view opens the article from the latest bindMessage call.
            ArticleItem articleItem = articleMessage.articles.get(0);
            if (null != articleItem) {
                ArticleOpener.openSessionArticle(mContext, session, articleItem);

            } else {
                ToastUtil.showToast(getResources().getString(R.string.article_url_not_config));
            }
        });
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_multi_image_article,this);
        coverImage = (ImageView) view.findViewById(R.id.multi_image_article_cover);
        //设置封面图片大小
        int targetImageWidth =  DensityUtil.dip2px(context, 40.0F);
        // The cover width is the value from a_2.dy(context) less 40dp, and the height is width * 5
        // / 9 with integer division; for a 1000px width the height is 5000 / 9 = 555px.
        int screenWidth = com.fsck.k9.activity.setup.a_2.dy(context) - targetImageWidth;
        coverImage.getLayoutParams().width = screenWidth;
        coverImage.getLayoutParams().height = screenWidth * 5 /9;

        articleListView = (ListView) view.findViewById(R.id.multi_image_article_list_view);
        firstArticleText = (TextView) view.findViewById(R.id.first_image_article_text);
    }

    private void initAdapter(Session session) {
        adapter = new ArticleListAdapter(this.getContext(), session);
        articleListView.setAdapter(adapter);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // Only ArticleChatMessage instances may be bound here, since any other ChatPostMessage
        // fails this cast with ClassCastException.
        articleMessage = (ArticleChatMessage) chatPostMessage;
        adapter.setArticles(articleMessage.articles);
        // Both the title and the cover come from the first article; the adapter receives the whole
        // list.
        firstArticleText.setText(articleMessage.articles.get(0).title);
        ImageLoaderUtil.displayImage(ArticleOpener.getArticleCoverUrl(articleMessage.articles.get(0)), coverImage, getDisplayImageOptions());
    }

    /**
     * Returns the delivery id of the bound message, or null before bindMessage has been called.
     */
    public String getMsgId() {
        if(null != articleMessage) {
            return articleMessage.deliveryId;
        }

        return null;
    }


    /**
     * Each bind builds a new options object. Images are cached in memory and on disk, and the same
     * placeholder shows while loading, for an empty URL and on failure.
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
}
