/*
 * A RecyclerView adapter for the row of actions under the floating button, where each item shows
 * an icon and a title and a click reports that item's action to the registered listener. Item
 * sizing depends on the stored item count read when each view is created: above 3 items, each gets
 * 10 dp side padding; otherwise each item is a quarter of the value from a_2.dy wide. setItems
 * must supply the list before the view asks for its count, because getItemCount reads the list
 * directly.
 */
package com.selnotro.atwork.modules.main.fab;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.main.model.MainFabBottomPopItem;
import com.fsck.k9.activity.setup.a_2;

import java.util.List;

/**
 * 悬浮按钮下隐藏的底部功能列表Adapter
 */
public class FabBottomAdapter extends RecyclerView.Adapter{
    public Activity activity;
    private final LayoutInflater mInflater;
    private List<MainFabBottomPopItem> items;
    private ItemClickListener clickListener;

    public FabBottomAdapter(Activity context) {
        activity = context;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_fab_main_bottom_item, parent, false);
        if(AgreementSettings.getInstance().getFabItemCount(activity) > 3) {
            int padding10 = DensityUtil.dip2px(activity, 10);
            convertView.setPadding(padding10, 0, padding10, 0);
        } else {
            //重设每个根布局的宽度，保证一屏展示四个
            convertView.getLayoutParams().width = (a_2.dy(activity)) / 4;
        }
        FabItemViewHolder fabItemViewHolder = new FabItemViewHolder(convertView);
        // The position is read when the click happens, so a recycled holder reports the item it
        // shows now.
        convertView.setOnClickListener((view) -> dispatchItemClick(fabItemViewHolder, view));
        return fabItemViewHolder;
    }

    private void dispatchItemClick(FabItemViewHolder itemViewHolder, View v) {
        int position = itemViewHolder.getAdapterPosition();
        // RecyclerView gives NO_POSITION while an item is being removed or awaits layout; such a
        // click is dropped.
        if(position == RecyclerView.NO_POSITION) {
            return;
        }
        MainFabBottomPopItem item = items.get(position);
        if(clickListener != null) {
            clickListener.onClick(item.action);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FabItemViewHolder fabItemViewHolder = (FabItemViewHolder) holder;
        MainFabBottomPopItem item = items.get(position);
        fabItemViewHolder.titleView.setText(item.mTitle);
        fabItemViewHolder.iconView.setImageResource(item.iconResId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class FabItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public FabItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_fab_item);
            titleView = itemView.findViewById(R.id.tv_fab_item);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    /**
     * The list is kept by reference and every row is redrawn, so later changes to it appear only
     * after another notify.
     */
    public void setItems(List<MainFabBottomPopItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public interface ItemClickListener {
        void onClick(MainFabBottomPopItem.MainFabBottomAction action);
    }
}
