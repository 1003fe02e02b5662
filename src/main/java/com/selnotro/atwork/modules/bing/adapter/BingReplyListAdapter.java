/*
 * Shows an optional single header view at position 0 followed by reply rows. Every position after
 * the header is offset by headerCount() when read from mReplies. Each bind fully resets a reply
 * row, because holders are recycled between replies of different kinds. The login user's id
 * decides which replies are one's own, and only those show a sending or resend state. Taps go out
 * through the row listener given at construction and through the optional resend and media
 * listeners, while voice playback goes straight to AudioPlayer.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BaseChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.listener.BingReplyMediaListener;
import com.selnotro.atwork.modules.bing.listener.VoicePlayListener;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.RequestExecutor;

import java.util.List;

/**
 * A bing's replies (and who confirmed it) under a header view (the bing itself). A row tap hands
 * on the reply's index in the list; a reply's image, file or voice opens or plays on a tap of
 * its content; a reply that was not sent offers to send it again.
 */
public class BingReplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REPLY = 1;

    private final Activity mActivity;
    /**
     * The caller's list is held as given, so changes to it must be followed by a notify call on
     * this adapter.
     */
    private final List<ChatPostMessage> mReplies;
    /** The discussion the bing was sent in (names are shown as there), or null. */
    private final String mSourceId;
    /**
     * This listener is called without a null check, so the constructor needs a non-null one.
     */
    private final OnReplyClickListener mClickListener;
    private View mHeaderView;
    private ReSendListener mReSendListener;
    private BingReplyMediaListener mMediaListener;

    public interface OnReplyClickListener {
        void onReplyClick(int replyIndex);
    }

    public interface ReSendListener {
        void onResend(ChatPostMessage message);
    }

    public BingReplyListAdapter(Activity activity, List<ChatPostMessage> replies, String sourceId, OnReplyClickListener clickListener) {
        mActivity = activity;
        mReplies = replies;
        mSourceId = sourceId;
        mClickListener = clickListener;
    }

    /**
     * Call this before the list is shown. The header only counts toward positions once it is set,
     * and this method notifies nothing.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setReSendListener(ReSendListener listener) {
        mReSendListener = listener;
    }

    public void setMediaListener(BingReplyMediaListener listener) {
        mMediaListener = listener;
    }

    private int headerCount() {
        return null == mHeaderView ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and every later position is a reply. Without
        // one, every position is a reply.
        return position < headerCount() ? TYPE_HEADER : TYPE_REPLY;
    }

    @Override
    public int getItemCount() {
        return headerCount() + mReplies.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_HEADER == viewType) {
            // The header holder wraps the caller's view unchanged. Only one position has this
            // type, so it is created once.
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return new ReplyHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_bing_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header holders are skipped here, because the caller fills in the header view itself.
        if (!(viewHolder instanceof ReplyHolder)) {
            return;
        }
        ReplyHolder holder = (ReplyHolder) viewHolder;
        // The position is shifted past the header. For example, with a header set, position 3
        // reads reply index 2, and the same index is passed to onReplyClick.
        int index = position - headerCount();
        ChatPostMessage reply = mReplies.get(index);
        // A reply counts as the user's own when its sender id equals the login user's id. This
        // decides the avatar call's last flag and whether the status line can show.
        boolean mine = LoginUserInfo.getInstance().getLoginUserId(mActivity).equals(reply.from);

        AvatarLoader.loadAvatar(holder.mAvatarView, reply.from, reply.mFromDomain, true, mine);
        // The stored sender name shows at once, or blank when absent. The request below then fills
        // the name view, scoped to the source discussion when mSourceId is set.
        holder.mNameView.setText(null != reply.mFromName ? reply.mFromName : "");
        RequestExecutor.execute(AvatarRequestBuilder.newInstance().setNameView(holder.mNameView)
                .setUserId(reply.from).setDomainId(reply.mFromDomain).setDiscussionId(mSourceId));
        holder.mTimeView.setText(DateFormatUtils.formatTime(mActivity, reply.deliveryTime));
        // The image and the content tap are cleared before the type branches, so a row recycled
        // from an image or voice reply keeps neither its old picture nor its old handler.
        holder.mImageView.setVisibility(View.GONE);
        holder.mContentView.setOnClickListener(null);
        holder.itemView.setOnClickListener(v -> mClickListener.onReplyClick(index));

        // A confirmation shows the fixed had_confirmed label instead of any message content.
        if (reply instanceof BingConfirmChatMessage) {
            holder.mContentView.setText(R.string.had_confirmed);
        } else if (reply instanceof TextChatMessage) {
            holder.mContentView.setText(((TextChatMessage) reply).text);
        } else if (reply instanceof VoiceChatMessage) {
            VoiceChatMessage voice = (VoiceChatMessage) reply;
            // The duration is followed by a double-quote mark. For example, a duration of 5 shows
            // as 5".
            holder.mContentView.setText(voice.duration + "\"");
            holder.mContentView.setOnClickListener(v -> playVoice(voice));
        } else if (reply instanceof ImageChatMessage) {
            ImageChatMessage image = (ImageChatMessage) reply;
            holder.mContentView.setText(R.string.bing_reply_image);
            // The picture is decoded only when its local file exists. Otherwise the row shows just
            // the bing_reply_image label, which still opens the image on a tap.
            if (FileUtils.exists(image.filePath)) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setImageBitmap(BitmapFactory.decodeFile(image.filePath));
            }
            holder.mContentView.setOnClickListener(v -> onImageClick(image));
            holder.mImageView.setOnClickListener(v -> onImageClick(image));
        } else if (reply instanceof FileTransferChatMessage) {
            FileTransferChatMessage file = (FileTransferChatMessage) reply;
            // Shows the file's name followed by its formatted size in parentheses.
            holder.mContentView.setText(file.name + " (" + FileUtils.formatSize(file.size) + ")");
            holder.mContentView.setOnClickListener(v -> {
                if (null != mMediaListener) {
                    mMediaListener.onFileClick(file);
                }
            });
        } else {
            // Any other message type falls back to BingMessageFormatter's text for it.
            holder.mContentView.setText(BingMessageFormatter.getContent(reply));
        }

        // Only the user's own replies show status. Sending shows a label with no tap, Not_Send
        // shows a resend action, and any other case hides the line.
        if (mine && ChatStatus.Sending == reply.chatStatus) {
            holder.mStatusView.setVisibility(View.VISIBLE);
            holder.mStatusView.setText(R.string.bing_reply_sending);
            // The handler is cleared because a recycled row may still carry a resend action from a
            // failed reply.
            holder.mStatusView.setOnClickListener(null);
        } else if (mine && ChatStatus.Not_Send == reply.chatStatus) {
            holder.mStatusView.setVisibility(View.VISIBLE);
            holder.mStatusView.setText(R.string.bing_reply_resend);
            holder.mStatusView.setOnClickListener(v -> {
                if (null != mReSendListener) {
                    mReSendListener.onResend(reply);
                }
            });
        } else {
            holder.mStatusView.setVisibility(View.GONE);
        }
    }

    private void onImageClick(ImageChatMessage image) {
        if (null != mMediaListener) {
            mMediaListener.onImageClick(image);
        }
    }

    /**
     * A tap on a voice marked as playing clears its flag, stops AudioPlayer and redraws every row.
     * Otherwise the voice is marked as playing before playback starts. When AudioPlayer reports
     * the end, the voice is passed to BingDetailFragment.broadcastStopVoice, and this method's
     * listener does nothing on start.
     */
    private void playVoice(VoiceChatMessage voice) {
        if (voice.playing) {
            voice.playing = false;
            AudioPlayer.stopPlaying();
            notifyDataSetChanged();
            return;
        }
        voice.playing = true;
        AudioPlayer.playChatMessage(mActivity, voice, new VoicePlayListener() {
            @Override
            public void start() {
            }

            @Override
            public void onPlayFinished(BaseChatMessage message) {
                BingDetailFragment.broadcastStopVoice(voice);
            }
        });
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        final ImageView mAvatarView;
        final TextView mNameView;
        final TextView mTimeView;
        final TextView mContentView;
        final ImageView mImageView;
        final TextView mStatusView;

        ReplyHolder(View itemView) {
            super(itemView);
            mAvatarView = itemView.findViewById(R.id.iv_reply_avatar);
            mNameView = itemView.findViewById(R.id.tv_reply_name);
            mTimeView = itemView.findViewById(R.id.tv_reply_time);
            mContentView = itemView.findViewById(R.id.tv_reply_content);
            mImageView = itemView.findViewById(R.id.iv_reply_image);
            mStatusView = itemView.findViewById(R.id.tv_reply_status);
        }
    }
}
