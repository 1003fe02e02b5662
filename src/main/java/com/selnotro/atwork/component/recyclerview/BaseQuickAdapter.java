/*
 * Adapts a caller-owned list to a RecyclerView. Rows are inflated from one layout and filled by
 * the subclass's convert, and a footer row from LoadMoreView is appended while paging is on. The
 * footer's state lives in mLoadMoreStatus: binding the footer while idle asks the listener for a
 * page and marks it loading. The caller then reports back with loadMoreComplete, loadMoreFail or
 * loadMoreEnd, each of which redraws everything. Item clicks report the row's current adapter
 * position.
 */
package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over a data list (shared with the caller) that binds each row from one layout,
 * with item clicks and paging: once the last row shows, the load-more listener asks for the next
 * page and the footer row tells "loading", "failed" (tap to retry) or "no more".
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Asks for the next page. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<Object, BaseViewHolder> adapter, View view, int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FAIL = 2;
    private static final int STATUS_END = 3;

    private final int mLayoutResId;
    /**
     * Not copied: changes the caller makes to this list appear after a notify call, and getData
     * returns this same list.
     */
    private final List<T> mData;
    private RequestLoadMoreListener mLoadMoreListener;
    private LoadMoreView mLoadMoreView;
    private OnItemClickListener mItemClickListener;
    private boolean mLoadMoreEnabled = false;
    private int mLoadMoreStatus = STATUS_IDLE;
    private boolean mEndGone = false;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnabled = enable;
        // Resetting to idle drops any earlier failed or ended state, so the next footer bind
        // requests a page again.
        mLoadMoreStatus = STATUS_IDLE;
        notifyDataSetChanged();
    }

    /** The page came; more may follow. */
    public void loadMoreComplete() {
        mLoadMoreStatus = STATUS_IDLE;
        notifyDataSetChanged();
    }

    /** The page failed; tapping the footer asks again. */
    public void loadMoreFail() {
        mLoadMoreStatus = STATUS_FAIL;
        notifyDataSetChanged();
    }

    /** No more pages; gone: the footer disappears instead of saying so. */
    public void loadMoreEnd(boolean gone) {
        // Also turns paging on, since the end message is shown in the footer.
        mLoadMoreEnabled = true;
        mLoadMoreStatus = STATUS_END;
        mEndGone = gone;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        // For example, after loadMoreEnd(true) this is false and getItemCount equals the data
        // size; after loadMoreEnd(false) the footer stays so it can show its end view.
        return mLoadMoreEnabled && null != mLoadMoreView && !(STATUS_END == mLoadMoreStatus && mEndGone);
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the data is the footer, which exists only while hasFooter is true.
        return position < mData.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = TYPE_ITEM == viewType ? mLayoutResId : mLoadMoreView.getLayoutId();
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (TYPE_LOAD_MORE == getItemViewType(position)) {
            bindFooter(holder);
            return;
        }
        convert((K) holder, mData.get(position));
        holder.itemView.setOnClickListener(v -> {
            // Read at click time, so the reported position follows moves made after binding;
            // NO_POSITION means the row has been removed.
            int at = holder.getAdapterPosition();
            if (null != mItemClickListener && RecyclerView.NO_POSITION != at) {
                mItemClickListener.onItemClick((BaseQuickAdapter<Object, BaseViewHolder>) (BaseQuickAdapter) this, v, at);
            }
        });
    }

    private void bindFooter(BaseViewHolder holder) {
        // The loading view shows in both the idle and loading states, so the footer looks busy
        // from the moment it appears.
        holder.itemView.findViewById(mLoadMoreView.getLoadingViewId()).setVisibility(STATUS_FAIL != mLoadMoreStatus && STATUS_END != mLoadMoreStatus ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(mLoadMoreView.getLoadFailViewId()).setVisibility(STATUS_FAIL == mLoadMoreStatus ? View.VISIBLE : View.GONE);
        holder.itemView.findViewById(mLoadMoreView.getLoadEndViewId()).setVisibility(STATUS_END == mLoadMoreStatus ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (STATUS_FAIL == mLoadMoreStatus) {
                requestMore();
            }
        });
        if (STATUS_IDLE == mLoadMoreStatus) {
            // Posted rather than called directly, so the listener runs after the current bind. A
            // listener that answered at once with loadMoreComplete would otherwise call
            // notifyDataSetChanged while RecyclerView is still binding.
            holder.itemView.post(this::requestMore);
        }
    }

    private void requestMore() {
        // Skipped while a request is out or after the end, so repeated binds of the footer do not
        // ask twice.
        if (null != mLoadMoreListener && STATUS_LOADING != mLoadMoreStatus && STATUS_END != mLoadMoreStatus) {
            mLoadMoreStatus = STATUS_LOADING;
            mLoadMoreListener.onLoadMoreRequested();
        }
    }
}
