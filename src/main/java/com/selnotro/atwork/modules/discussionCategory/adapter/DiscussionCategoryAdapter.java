/*
 * Shows a reorderable list of discussion categories whose rows all come from a FlatCategoryData
 * provider, with a name and a delete button on each row. Deleting, renaming and drag moves change
 * the provider in place, call the DataChangedListener, and mostly set the dataChanged flag. Adding
 * a category works differently: the new category is sent to DiscussionCategoryManager, and on
 * success the server's full list replaces the provider contents and is saved to the database on a
 * thread-pool executor. The listener must be set before any row is clicked or moved, because those
 * paths call it without a null check.
 */
package com.selnotro.atwork.modules.discussionCategory.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.dao.DiscussionCategoryInfoDao;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryAddListener;
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo;
import com.selnotro.atwork.manager.DiscussionCategoryManager;
import com.selnotro.atwork.modules.discussionCategory.dialog.DiscussionCategoryDialog;
import com.selnotro.atwork.modules.discussionCategory.model.FlatCategoryData;
import com.selnotro.atwork.modules.discussionCategory.utils.ViewHitTester;
import com.selnotro.atwork.utils.ToastUtil;
import com.h6ah4i.android.widget.advrecyclerviewLib.c.d;
import com.h6ah4i.android.widget.advrecyclerviewLib.c.k;
import com.h6ah4i.android.widget.advrecyclerviewLib.f.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscussionCategoryAdapter extends RecyclerView.Adapter<DiscussionCategoryAdapter.CategoryViewHolder>
        implements d<DiscussionCategoryAdapter.CategoryViewHolder> {

    /**
     * Every adapter position is an index into this provider, so counts, ids, view types and bound
     * rows all read from it.
     */
    private FlatCategoryData dataProvider;
    /**
     * Scratch list that getCategories clears and refills, so a list it returned earlier changes
     * when it is called again.
     */
    public ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> categories = new ArrayList<>();
    private Activity activity;
    private DataChangedListener dataChangedListener;
    /**
     * Deletes and drag moves set this to true; renames only notify the listener, and nothing in
     * this class resets it to false.
     */
    public boolean dataChanged = false;

    /**
     * 数据发生变化的接口
     */
    public interface DataChangedListener {
        void onDataChanged(boolean isChanged);
    }

    public DiscussionCategoryAdapter(Activity activity, FlatCategoryData dataProvider) {
        this.activity = activity;
        this.dataProvider = dataProvider;
        // Stable ids depend on getItemId returning a distinct id for each provider entry.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return dataProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry, but onCreateViewHolder ignores it and inflates the same
        // row layout for every type.
        return dataProvider.getItem(position).getViewType();
    }

    @Override
    @NonNull
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate layout
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_discssion_category_setting, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final FlatCategoryData.FlatCategoryEntry group = dataProvider.getItem(position);
        holder.mTextView.setText(group.getCategory().getName()); // title
        // Inherent categories get no delete button and, in the container click below, no rename
        // dialog.
        if (group.getCategory().isInherent()) { // 固有分组不可删除
            holder.mIvDelete.setVisibility(View.GONE);
        } else {
            holder.mIvDelete.setVisibility(View.VISIBLE);
        }
        // The click removes the entry from the provider and then redraws the whole list, since
        // removeGroup does not notify on its own.
        holder.mIvDelete.setOnClickListener(view -> { // 删除分组
            dataChangedListener.onDataChanged(true);
            dataChanged = true;
            removeGroup(position);
            notifyDataSetChanged();
        });
        holder.mContainer.setOnClickListener(view -> { // 重命名分组
            if (!group.getCategory().isInherent()) { // 不是固有分组才可以重命名
                // The dialog receives the current list of every category plus this row's name; its
                // callback renames the entry object in place, so a later getCategories call
                // returns the new name.
                DiscussionCategoryDialog dialog = new DiscussionCategoryDialog(activity, getCategories(),
                        group.getCategory().getName(), categoryName -> {
                    dataChangedListener.onDataChanged(true);
                    group.getCategory().setName(categoryName);
                    holder.mTextView.setText(categoryName);
                    notifyItemChanged(position);
                });
                dialog.show();
                // focusInput is called 300 ms after show() from the Timer's thread; it moves the
                // focus on the UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        dialog.focusInput();
                    }
                }, 300);
            }
        });
        holder.avW();
    }

    /**
     * 获取分组列表
     */
    public ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> getCategories() {
        categories.clear();
        // Copies each entry's category in provider order, so the result follows any drag
        // reordering already applied.
        for (int i = 0; i < dataProvider.getCount(); i++) {
            categories.add(dataProvider.getItem(i).getCategory());
        }
        return categories;
    }

    @Override
    public int getItemCount() {
        return dataProvider.getCount();
    }

    @Override
    public void u(int fromPosition, int toPosition) {
        // Moves only the data and notifies no view; the list is redrawn when c or dC runs.
        Log.d("MyDraggableItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // 修改排列顺序
        dataProvider.moveItem(fromPosition, toPosition);
        dataChanged = true;
        dataChangedListener.onDataChanged(true);
    }

    @Override
    public boolean t(int draggingPosition, int dropPosition) {
        // Accepts every pair of drag and drop positions.
        return true;
    }

    public k a(@NonNull CategoryViewHolder holder, int position) {
        return null;
    }

    /**
     * Returns true only when the touch point lies on the row's drag handle.
     */
    public boolean a(@NonNull CategoryViewHolder holder, int position, int x, int y) {
        // 将触点换算到容器内的坐标，判断是否落在拖拽把手上
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;
        // The container's position plus its translation rounded by adding 0.5 and truncating: left
        // 10 and translationX 4.6 give 10 + (int) 5.1 = 15, so a touch at x = 40 is tested at 25.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);
        return ViewHitTester.contains(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public void dC(int itemPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void c(int fromItemPosition, int toItemPosition, boolean result) {
        notifyDataSetChanged();
    }

    /**
     * 添加分组
     */
    public void addItem(GetDiscussionCategoryResponse.DiscussionCategoryEntry item) {
        // Nothing is inserted locally here; the new row appears only after the server call
        // succeeds and the returned list replaces the provider contents.
        updateCategoryOnServer(item);
    }

    /**
     * 添加分组们
     */
    public void addItems(ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> category) {
        // Appends each entry in the given order and then redraws once.
        for (int i = 0; i < category.size(); i++) {
            dataProvider.addCategory(category.get(i));
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        dataProvider.clearData();
        notifyDataSetChanged();
    }

    /**
     * 删除分组
     */
    public void removeGroup(int position) {
        // Does not notify the RecyclerView; callers must do that after removing.
        dataProvider.removeItem(position);
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * 在线更新分组
     */
    private void updateCategoryOnServer(GetDiscussionCategoryResponse.DiscussionCategoryEntry categoryToSync) {
        DiscussionCategoryManager.Companion.getInstance().addCategory(activity, categoryToSync, new CategoryAddListener() {
            @Override
            public void onSuccess(List<GetDiscussionCategoryResponse.DiscussionCategoryEntry> categoryList) {
                // The server's list is copied, and that copy both refills the provider and is
                // written to the database.
                ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> discussionCategoryList =
                        new ArrayList<>(categoryList);
                removeAll();
                addItems(discussionCategoryList);
                saveCategoriesToDb(discussionCategoryList); // 保存到数据库
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Every failure shows the same string resource, and errorCode and errorMsg are not
                // shown.
                ToastUtil.showToast(R.string.common);
            }

            @Override
            public void onError(String serverErrorCode) {
                // A null or empty server code shows no message at all.
                if (!TextUtils.isEmpty(serverErrorCode)) { // 提示服务器返回的错误
                    ToastUtil.showToast(serverErrorCode);
                }
            }
        });
    }

    /**
     * 得到分组们，保存到数据库
     */
    private void saveCategoriesToDb(final List<GetDiscussionCategoryResponse.DiscussionCategoryEntry> categories) {
        // The entity list is built on the calling thread before the background task starts, with
        // the boolean inherent flag stored as 1 or 0.
        final ArrayList<DiscussionCategoryInfo> list = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            DiscussionCategoryInfo info = new DiscussionCategoryInfo();
            info.setCategoryId(categories.get(i).getCategoryId());
            info.setName(categories.get(i).getName());
            info.setSort(categories.get(i).getSort());
            info.setDiscussionIds(categories.get(i).getDiscussionIds());
            if (categories.get(i).isInherent()) { // 是固有对象
                info.setInherent(1);
            } else {
                info.setInherent(0);
            }
            list.add(info);
        }

        new AsyncTask<Void, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // hasTable is called before the insert and its return value is not used; the
                // insert result goes to onPostExecute, which does nothing with it.
                DiscussionCategoryInfoDao.Companion.getInstance().hasTable();
                return DiscussionCategoryInfoDao.Companion.getInstance().insertInfoList(list);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Must be called before any delete, rename or move, because those paths use the listener
     * without a null check.
     */
    public void setDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public static class CategoryViewHolder extends a_2 {
        public FrameLayout mContainer;
        public View mDragHandle;
        public TextView mTextView;
        public ImageView mIvDelete;

        public CategoryViewHolder(View v) {
            super(v);
            // The casts assume the row layout declares container as a FrameLayout and ivDelete as
            // an ImageView; the title view is found by android.R.id.text1.
            mContainer = (FrameLayout) v.findViewById(R.id.container);
            mDragHandle = v.findViewById(R.id.drag_handle);
            mTextView = (TextView) v.findViewById(android.R.id.text1);
            mIvDelete = (ImageView) v.findViewById(R.id.ivDelete);
        }

    }

}
