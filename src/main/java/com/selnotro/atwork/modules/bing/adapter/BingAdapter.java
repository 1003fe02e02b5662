/*
 * Binds one row layout for both item kinds in the caller's list, choosing by runtime type:
 * hyperlinks first, and every other item as an attachment. Each bind resets the views and click
 * handlers a recycled row may carry. Taps go out through two optional listeners that are
 * null-checked at tap time: BingItemListener for opening items and ResendListener for a failed
 * upload.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.listener.BingItemListener;
import com.selnotro.atwork.infrastructure.utils.FileUtils;

import java.util.List;

/**
 * The links and attachments of a new bing: a link shows its title, an attachment its name, size
 * and upload state (a failed upload can be sent again).
 */
public class BingAdapter extends RecyclerView.Adapter<BingAdapter.ItemHolder> {

    /**
     * Called with the attachment whose resend action was tapped. That action is only visible while
     * the attachment's status is SEND_FAIL.
     */
    public interface ResendListener {
        void onResend(BingAttachment attachment);
    }

    private final Context mContext;
    /**
     * The caller's list is held as given, so the caller changes it and then notifies this adapter.
     */
    private final List<BingItem> mItems;
    private BingItemListener mBingItemListener;
    private ResendListener mResendListener;

    public BingAdapter(Context context, List<BingItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setBingItemListener(BingItemListener listener) {
        mBingItemListener = listener;
    }

    public void setResendListener(ResendListener listener) {
        mResendListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bing_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        BingItem item = mItems.get(position);
        if (item instanceof BingHyperlink) {
            BingHyperlink link = (BingHyperlink) item;
            // A link with no title shows its URL as the title, and the URL again on the info line.
            holder.mTitleView.setText(null == link.mTitle ? link.mUrl : link.mTitle);
            holder.mInfoView.setText(link.mUrl);
            // The resend action is hidden for links, since a recycled attachment row may have left
            // it visible.
            holder.mActionView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (null != mBingItemListener) {
                    mBingItemListener.onHyperlinkClick(link);
                }
            });
            return;
        }
        // Any item that is not a BingHyperlink must be a BingAttachment for this cast to hold.
        BingAttachment attachment = (BingAttachment) item;
        holder.mTitleView.setText(attachment.mName);
        // While an upload is SENDING, the info line shows mProgress through the
        // bing_attach_uploading format string. In any other state it shows the formatted file
        // size.
        holder.mInfoView.setText(FileStatus.SENDING == attachment.mStatus
                ? mContext.getString(R.string.bing_attach_uploading, attachment.mProgress)
                : FileUtils.formatSize(attachment.mFileSize));
        boolean failed = FileStatus.SEND_FAIL == attachment.mStatus;
        holder.mActionView.setVisibility(failed ? View.VISIBLE : View.GONE);
        // The handler is attached on every bind, but the action can only be tapped when the row is
        // a failed upload, because it is hidden otherwise.
        holder.mActionView.setOnClickListener(v -> {
            if (null != mResendListener) {
                mResendListener.onResend(attachment);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (null == mBingItemListener) {
                return;
            }
            // Images and other files go to separate listener callbacks, chosen by the attachment's
            // isImageType.
            if (attachment.isImageType()) {
                mBingItemListener.onImageClick(attachment);
            } else {
                mBingItemListener.onFileClick(attachment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;
        final TextView mInfoView;
        final TextView mActionView;

        ItemHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.tv_bing_item_title);
            mInfoView = itemView.findViewById(R.id.tv_bing_item_info);
            mActionView = itemView.findViewById(R.id.tv_bing_item_resend);
        }
    }
}
