/*
 * A ListView adapter for every article after the first of a multi-article message. setArticles
 * copies them into its own list and notifies the list. getView reuses rows and binds the title,
 * the cover image and a tap that opens the article with the session given at construction.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.modules.chat.article.ArticleOpener;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a multi-article message below its cover: title and small cover each; a tap
 * opens the article for the session.
 */
public class ArticleListAdapter extends BaseAdapter {

    private final Context mContext;
    private final Session mSession;
    /**
     * The adapter owns this list, so later changes to the caller's list don't show until
     * setArticles runs again.
     */
    private final List<ArticleItem> mArticles = new ArrayList<>();

    public ArticleListAdapter(Context context, Session session) {
        mContext = context;
        mSession = session;
    }

    /** The first article is the cover above the list; the list holds the others. */
    public void setArticles(List<ArticleItem> articles) {
        mArticles.clear();
        // With 0 or 1 articles the list stays empty; with 4, positions 0..2 hold articles 2..4.
        if (1 < articles.size()) {
            mArticles.addAll(articles.subList(1, articles.size()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public ArticleItem getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null == convertView ? LayoutInflater.from(mContext).inflate(R.layout.item_article_list, parent, false) : convertView;
        ArticleItem articleItem = getItem(position);
        ((TextView) view.findViewById(R.id.article_item_title)).setText(articleItem.title);
        ImageLoaderUtil.displayImage(ArticleOpener.getArticleCoverUrl(articleItem), (ImageView) view.findViewById(R.id.article_item_cover),
                ImageLoaderUtil.getDisplayOptions(R.mipmap.loading_cover_size));
        // The listener is set on every bind, so a reused row opens its current article rather than
        // the one it showed before.
        view.setOnClickListener(v -> ArticleOpener.openSessionArticle(mContext, mSession, articleItem));
        return view;
    }
}
