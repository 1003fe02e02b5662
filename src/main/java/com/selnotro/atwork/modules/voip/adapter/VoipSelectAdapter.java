/*
 * A list for choosing VoIP participants: one cell per item, followed by trailing add and/or remove
 * cells chosen by mMode. getItemCount and getItemViewType both derive from mMode, with view type 0
 * for add, 1 for remove and 2 for a member. The remove cell toggles removeMode, which shows remove
 * markers. In that mode, a tap on a member's row, avatar or marker reports its position to
 * SelectListener, which performs the actual list change.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;

import java.util.List;

public class VoipSelectAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * 0 means items plus add and remove cells, 1 means items plus a remove cell, 2 means items
     * plus an add cell, and any other value shows nothing.
     */
    private int mMode = 0;
    public boolean removeMode = false;
    private SelectListener selectListener;

    private List<? extends ShowListItem> items;

    private final LayoutInflater mInflater;

    static class AddRemoveViewHolder extends RecyclerView.ViewHolder {
        public ImageView addRemoveIcon;
        public TextView labelView;

        public AddRemoveViewHolder(View itemView) {
            super(itemView);
            addRemoveIcon = (ImageView) itemView.findViewById(R.id.iv_add_or_remove);
            labelView = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatarView;
        public TextView nameView;
        public View removeView;

        public MemberViewHolder(View itemView, ItemClickListener avatarListener, RemoveClickListener removeListener) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            removeView = itemView.findViewById(R.id.fl_user_remove);
            // The root, avatar and remove marker share this handler, which dispatches by view id.
            itemView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            removeView.setOnClickListener(this);

            this.avatarListener = avatarListener;
            this.removeListener = removeListener;
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Root clicks only count if the item's root view has the id rl_root; other ids fall to
            // default and are ignored.
            switch (v.getId()) {
                case R.id.fl_user_remove:
                    if (this.removeListener != null) {
                        // Positions passed on are adapter positions, which match indexes in items.
                        this.removeListener.onClick(getAdapterPosition());
                    }
                    break;
                case R.id.iv_avatar:
                case R.id.rl_root:
                    if (this.avatarListener != null) {
                        this.avatarListener.onClick(getAdapterPosition());
                    }
                    break;
                default:
                    break;
            }
        }

        public interface ItemClickListener {
            public void onClick(int adapterPosition);
        }

        public interface RemoveClickListener {
            public void onClick(int adapterPosition);
        }

        public ItemClickListener avatarListener;
        public RemoveClickListener removeListener;
    }

    /**
     * Implemented by the owner, which receives add taps and the position of the member to remove.
     */
    public interface SelectListener {
        void onAddClick();
        void onRemoveMember(int index);
    }

    public VoipSelectAdapter(Context context, List<? extends ShowListItem> items, SelectListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.selectListener = listener;
    }

    /**
     * Nothing is notified here, so a change shows only once the list is refreshed.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    @Override
    public int getItemCount() {
        if (mMode == 0) {
            // For example, with mode 0 and 3 items there are 5 cells: members at 0 to 2, add at 3
            // and remove at 4.
            return items.size() + 2;
        } else if (1 == mMode || 2 == mMode) {
            return items.size() + 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final AddRemoveViewHolder viewHolder;
            final View connectedItemView = mInflater.inflate(R.layout.item_voip_select_add_or_remove,
                    parent, false);
            viewHolder = new AddRemoveViewHolder(connectedItemView);
            // Add and remove cells share one layout; only the click handler and, in binding, the
            // icon and label differ.
            viewHolder.addRemoveIcon.setOnClickListener(v -> onAddClick(v));
            return viewHolder;
        } else if (1 == viewType) {
            final AddRemoveViewHolder viewHolder;
            final View connectedItemView = mInflater.inflate(R.layout.item_voip_select_add_or_remove,
                    parent, false);
            viewHolder = new AddRemoveViewHolder(connectedItemView);
            viewHolder.addRemoveIcon.setOnClickListener(v -> onToggleRemoveMode(v));
            return viewHolder;
        } else {
            final MemberViewHolder viewHolder;
            final View connectedItemView = mInflater.inflate(R.layout.item_voip_select_child, parent, false);
            viewHolder = new MemberViewHolder(connectedItemView,
                    position -> onMemberAvatarClick(position),
                    position -> onMemberRemoveClick(position));
            return viewHolder;
        }
    }

    private void onAddClick(View v) {
        // selectListener is called without a null check, so the constructor needs a non-null
        // listener.
        selectListener.onAddClick();
    }

    private void onToggleRemoveMode(View v) {
        removeMode = !removeMode;
        // A full rebind lets every member cell show or hide its remove marker.
        notifyDataSetChanged();
    }

    private void onMemberAvatarClick(int position) {
        // Outside remove mode, member taps do nothing; the avatar and marker paths behave the
        // same.
        if (removeMode) {
            selectListener.onRemoveMember(position);
        }
    }

    private void onMemberRemoveClick(int position) {
        if (removeMode) {
            selectListener.onRemoveMember(position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            AddRemoveViewHolder holder = (AddRemoveViewHolder) viewHolder;
            holder.addRemoveIcon.setImageResource(R.mipmap.icon_voip_select_add);
            // Remaining capacity is the configured maximum minus the current items; for example, a
            // limit of 9 with 3 items shows 6.
            holder.labelView.setText(mContext.getString(R.string.label_voip_can_add_count_left, AppConfig.voipMaxMemberCount - items.size()));
            return;
        }
        else if (1 == viewType) {
            AddRemoveViewHolder holder = (AddRemoveViewHolder) viewHolder;
            holder.addRemoveIcon.setImageResource(R.mipmap.icon_voip_select_remove);
            holder.labelView.setText(R.string.label_remove);
            return;
        }

        MemberViewHolder holder = (MemberViewHolder) viewHolder;
        // Members are indexed directly by position because they come before the extra cells.
        ShowListItem member = items.get(position);
        ContactAvatarHelper.loadItemAvatar(holder.avatarView, holder.nameView, member, false, true);
        // The current user is labelled with the item_about_me text after the avatar helper has set
        // the name, and never gets a remove marker.
        if (User.isCurrentUser(mContext, member.getId())) {
            holder.nameView.setText(R.string.item_about_me);
        }
        if (removeMode && !User.isCurrentUser(mContext, member.getId())) {
            holder.removeView.setVisibility(View.VISIBLE);
        } else {
            // GONE is set explicitly because cells are recycled.
            holder.removeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions not matched by the mode's trailing cells are members (type 2); the checks use
        // getItemCount, so they follow mMode.
        if (mMode == 0) {
            if (getItemCount() - 2 == position) {
                return 0;
            } else if (getItemCount() - 1 == position) {
                return 1;
            }
        } else if (1 == mMode) {
            if (getItemCount() - 1 == position) {
                return 1;
            }
        } else if (2 == mMode) {
            if (getItemCount() - 1 == position) {
                return 0;
            }
        }
        return 2;
    }


}
