/*
 * Feeds an expandable, drag-sortable RecyclerView where each group is a discussion category and
 * each child is a chat session. applyCategories spreads the sessions list over dataProvider groups
 * using each category's discussion ids. The binding and drag methods all read or move items in
 * dataProvider. After child moves, uploadGroupChanges rebuilds category entries from dataProvider
 * and sends them through DiscussionCategoryManager. If that fails or exceeds the group limit, it
 * rebuilds the view from the list given to setGroups. editMode, set through setEditMode, shows or
 * hides the drag handles and blocks the long-click callback.
 */
package com.selnotro.atwork.modules.discussionCategory.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryAddListener;
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.manager.DiscussionCategoryManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.discussionCategory.model.ExpandableCategoryData;
import com.selnotro.atwork.modules.discussionCategory.utils.ViewHitTester;
import com.selnotro.atwork.modules.discussionCategory.widget.ExpandableItemIndicator;
import com.selnotro.atwork.utils.ToastUtil;
import com.h6ah4i.android.widget.advrecyclerviewLib.c.k;
import com.h6ah4i.android.widget.advrecyclerviewLib.expandable.RecyclerViewExpandableItemManager;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding, hit testing and drag code all address items by group and child position, and every
 * lookup goes through dataProvider, so those positions must match its current layout.
 */
public class DiscussionCategoryAdapter2 extends com.h6ah4i.android.widget.advrecyclerviewLib.f.c<DiscussionCategoryAdapter2.GroupViewHolder, DiscussionCategoryAdapter2.ChildViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerviewLib.expandable.c<DiscussionCategoryAdapter2.GroupViewHolder, DiscussionCategoryAdapter2.ChildViewHolder> {

    /**
     * Used to launch ChatDetailActivity and passed to the category manager; openChatDetail does
     * nothing when it is null.
     */
    private Context mContext;

    private final RecyclerViewExpandableItemManager expandableManager;
    private ExpandableCategoryData dataProvider;
    private View.OnClickListener itemClickHandler;
    private View.OnClickListener dragHandleClickHandler;
    private ItemClickListener itemClickListener;
    private SessionClickCallback sessionCallback;
    /**
     * Working list of sessions that applyCategories consumes: it removes every session it assigns
     * to a non-inherent category and hands the rest to the inherent group. setSessions stores the
     * caller's list itself, so those removals also change the caller's list.
     */
    private ArrayList<Session> sessions = new ArrayList<>();
    /**
     * When true, child rows show their handles, the child hit test can succeed, and long clicks
     * stop short of sessionCallback.
     */
    private boolean editMode = false;
    /**
     * Set only by child moves and cleared at the start of uploadGroupChanges, so group-only
     * reorders are never uploaded.
     */
    private boolean dataChanged = false;

    /**
     * Copy of the last entries passed to setGroups; failure paths rebuild dataProvider from it,
     * restoring the category layout from before the unsent moves.
     */
    private ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> groups = new ArrayList<>();

    /**
     * Keeps a per-holder expandable state object whose flags Nt and eG read and write; binding
     * code reads the same object through getExpandableState.
     */
    public static abstract class DraggableViewHolder extends com.h6ah4i.android.widget.advrecyclerviewLib.f.b implements com.h6ah4i.android.widget.advrecyclerviewLib.expandable.f {
        private final com.h6ah4i.android.widget.advrecyclerviewLib.expandable.e expandableState = new com.h6ah4i.android.widget.advrecyclerviewLib.expandable.e();
        public FrameLayout container;
        public View dragHandle;
        public TextView mTextView;

        public DraggableViewHolder(View itemView) {
            super(itemView);

            // The container's position and translation are the origin for every drag-handle hit
            // test below.
            container = (FrameLayout) itemView.findViewById(R.id.container);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            mTextView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        @Override
        public int Nt() {
            return expandableState.getFlags();
        }

        @Override
        public void eG(int expandStateFlags) {
            expandableState.setFlags(expandStateFlags);
        }

        @NonNull
        public com.h6ah4i.android.widget.advrecyclerviewLib.expandable.e getExpandableState() {
            return expandableState;
        }
    }

    public static class GroupViewHolder extends DraggableViewHolder {
        public ExpandableItemIndicator expandIndicator;
        public TextView numberText;

        public GroupViewHolder(View itemView) {
            super(itemView);

            expandIndicator = (ExpandableItemIndicator) itemView.findViewById(R.id.indicator);
            numberText = (TextView) itemView.findViewById(R.id.tvNum);
        }
    }

    public static class ChildViewHolder extends DraggableViewHolder {
        public SessionItemView sessionItemView;
        public ImageView moveHandle;
        public ChildViewHolder(View itemView) {
            super(itemView);
            sessionItemView = (SessionItemView) itemView.findViewById(R.id.sessionItemView);
            moveHandle = (ImageView) itemView.findViewById(R.id.ivMove);
        }
    }

    public DiscussionCategoryAdapter2(Context context, RecyclerViewExpandableItemManager expandableItemManager, ExpandableCategoryData dataProvider) {
        mContext = context;
        expandableManager = expandableItemManager;
        this.dataProvider = dataProvider;
        // Stable ids require getGroupId and getChildId to return the same value for the same item
        // across rebinds; both read it from the dataProvider item.
        setHasStableIds(true);

        // Created once and shared by every bound row, so binding assigns existing listeners
        // instead of allocating new ones.
        itemClickHandler = v -> onItemClick(v);
        dragHandleClickHandler  = v -> onDragHandleClick(v);
    }

    public void setSessions(ArrayList<Session> sessions) {
        this.sessions = sessions;
    }

    /**
     * Copies into the existing list, so later changes to the caller's list don't affect the
     * rebuild source.
     */
    public void setGroups(ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    /**
     * Example: groups [A(non-inherent, ids s1,s3), D(inherent)] with sessions [s1,s2,s3]. i=0
     * collects [s1,s3], adds A, and leaves sessions [s2]. i=1 records D at index 1, and D is then
     * added with [s2].
     */
    public void applyCategories(ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> groups) {
        // Read before any addGroup call and passed, with the final entry count, to the expandable
        // manager at the end.
        int childrenCount = dataProvider.getGroupCount();
        ArrayList<Session> cache = new ArrayList<>();
        int defaultGroup = 0;
        GetDiscussionCategoryResponse.DiscussionCategoryEntry defaultEntry = null;
        for (int i = 0 ; i < groups.size(); i++) {
            // Sessions form the outer loop, so children are collected in sessions order, not in
            // the order of the category's id list.
            for (int j = 0; j < sessions.size(); j++) {
                for (int k = 0; k < groups.get(i).getDiscussionIds().size(); k++) {
                    if (!groups.get(i).isInherent() && sessions.get(j).identifier.equals(groups.get(i).getDiscussionIds().get(k))) {
                        cache.add(sessions.get(j));
                    }
                }
            }

            // Inherent entries are not added inside the loop; only their index and entry are kept,
            // so with several inherent entries the last one wins.
            if (!groups.get(i).isInherent()) {
                dataProvider.addGroup(groups.get(i), cache, -1);
            } else {
                defaultGroup = i;
                defaultEntry = groups.get(i);
            }

            // Removing matched sessions here means a session listed under two categories ends up
            // only in the first category processed.
            for (int l =0; l < cache.size(); l++) {
                sessions.remove(cache.get(l));
            }

            cache.clear();
        }

        // Without any category, a single inherent default category is created
        if (groups.isEmpty()) {
            defaultEntry = new GetDiscussionCategoryResponse.DiscussionCategoryEntry();
            defaultEntry.setInherent(true);
            defaultEntry.setName("默认");
            defaultEntry.setCategoryId("default");
            // Appending to the caller's list makes groups.size() count this default, so the final
            // count passed on is 1.
            groups.add(defaultEntry);
        }

        // Sessions not assigned to any category go into the inherent group
        if (defaultEntry != null) {
            // When categories exist but none is inherent, defaultEntry stays null and every
            // unmatched session is left out of all groups.
            dataProvider.addGroup(defaultEntry, sessions, defaultGroup);
        }

        expandableManager.aH(childrenCount, groups.size());
    }

    /**
     * Clears all of dataProvider whatever position is given, then passes 0 and the former group
     * count to the expandable manager; callers follow it with applyCategories to refill.
     */
    public void removeGroup(int groupPosition) {
        int childrenCount = dataProvider.getGroupCount();
        int groupCount = Math.min(groupPosition, childrenCount);
        dataProvider.clearData();
        expandableManager.aG(0, childrenCount);
    }

    public ExpandableCategoryData.CategoryChild getChildData(int groupPosition, int childPosition) {
        return dataProvider.getChild(groupPosition, childPosition);
    }

    private void onItemClick(View v) {
        notifyItemClicked(v);
    }

    private void onDragHandleClick(View v) {
        notifyDragHandleClicked(v);
    }

    private void notifyItemClicked(View view) {
        // Reads the field once so a listener swap between the check and the call can't lead to a
        // null call.
        ItemClickListener listener = itemClickListener;
        if (listener != null) {
            listener.onItemViewClicked(view, false);
        }
    }

    private void notifyDragHandleClicked(View view) {
        ItemClickListener listener = itemClickListener;
        if (listener != null) {
            // Container clicks report pinned as true, while row clicks in notifyItemClicked report
            // false.
            listener.onItemViewClicked(com.h6ah4i.android.widget.advrecyclerviewLib.f.f.bz(view), true);
        }
    }

    @Override
    public int getGroupCount() {
        return dataProvider.getGroupCount();
    }

    @Override
    public int eD(int groupPosition) {
        return dataProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataProvider.getGroup(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataProvider.getChild(groupPosition, childPosition).getChildId();
    }

    @Override
    public int eE(int groupPosition) {
        return 0;
    }

    @NonNull
    @Override
    public GroupViewHolder i(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_discussion_category_draggable, parent, false);
        return new GroupViewHolder(v);
    }

    @NonNull
    @Override
    public ChildViewHolder h(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_discussion_category_child, parent, false);
        return new ChildViewHolder(v);
    }

    @Override
    public void a(@NonNull GroupViewHolder groupHolder, int groupPosition,final int viewType) {

        ExpandableCategoryData.CategoryGroup group = dataProvider.getGroup(groupPosition);

        groupHolder.itemView.setOnClickListener(itemClickHandler);
        groupHolder.mTextView.setText(group.getText());
        // The badge shows the live child count, so it changes after child moves once the row is
        // rebound.
        groupHolder.numberText.setText(String.valueOf(dataProvider.getChildCount(groupPosition)));

        com.h6ah4i.android.widget.advrecyclerviewLib.c.e dragState = groupHolder.avW();
        com.h6ah4i.android.widget.advrecyclerviewLib.expandable.e expandState = groupHolder.getExpandableState();
        com.h6ah4i.android.widget.advrecyclerviewLib.d.a_2 swipeState = groupHolder.avX();

        // The indicator is touched only when one of the three state objects reports an update,
        // which avoids resetting it on every rebind.
        if (dragState.isUpdated() || expandState.isUpdated() || swipeState.isUpdated()) {
            boolean animate = expandState.avN();
            groupHolder.expandIndicator.setExpandedState(expandState.isExpanded(), animate);
        }
    }

    @Override
    public void b(@NonNull ChildViewHolder childViewHolder, int groupPosition, int childPosition, final int viewType) {
        ExpandableCategoryData.CategoryChild child = dataProvider.getChild(groupPosition, childPosition);

        childViewHolder.itemView.setOnClickListener(itemClickHandler);
        childViewHolder.container.setOnClickListener(dragHandleClickHandler);
        childViewHolder.sessionItemView.bindSession(child.getSession());
        // The lambdas capture the child bound here, so a recycled row's handlers always refer to
        // its latest item.
        childViewHolder.sessionItemView.setOnLongClickListener(v -> onChildLongClick(child, v));
        childViewHolder.sessionItemView.setOnClickListener(v -> openChatDetail(child, v));

        // The child hit test checks dragHandle for GONE, so this switch also enables or disables
        // child dragging.
        if (editMode) {
            childViewHolder.dragHandle.setVisibility(View.VISIBLE);
            childViewHolder.moveHandle.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.dragHandle.setVisibility(View.GONE);
            childViewHolder.moveHandle.setVisibility(View.GONE);
        }

        com.h6ah4i.android.widget.advrecyclerviewLib.c.e dragState = childViewHolder.avW();
        com.h6ah4i.android.widget.advrecyclerviewLib.d.a_2 swipeState = childViewHolder.avX();

        if (dragState.isUpdated() || swipeState.isUpdated()) {
        }
    }

    /**
     * Always returns true, consuming the long press; in edit mode the press is swallowed without
     * reaching sessionCallback.
     */
    private boolean onChildLongClick(ExpandableCategoryData.CategoryChild child, View v) {
        if (editMode) {
            return true;
        }

        sessionCallback.callBack(child.getSession());

        return true;
    }

    private void openChatDetail(ExpandableCategoryData.CategoryChild child, View v) {
        if (mContext == null) {
            return;
        }

        Session session = child.getSession();
        Intent intent = new Intent(mContext, ChatDetailActivity.class);
        // The chat screen receives the session identifier plus two fixed flags: return_back true
        // and SESSION_LEGAL_CHECK false.
        intent.putExtra(ChatDetailFragment.KEY_IDENTIFIER, session.identifier);
        intent.putExtra("return_back", true);
        intent.putExtra("SESSION_LEGAL_CHECK", false);
        mContext.startActivity(intent);
    }

    public void setSessionCallback(SessionClickCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    /**
     * Converts touch coordinates into the container's frame before testing the drag handle. Adding
     * 0.5 before the int cast rounds the translation: for x=120, left 16 and translationX 3.6,
     * (int)4.1 is 4, so the local x is 120-20=100.
     */
    @Override
    public boolean c(@NonNull GroupViewHolder groupHolder, int groupPosition, int x, int y) {
        View container = groupHolder.container;
        return ViewHitTester.contains(groupHolder.dragHandle,
                x - (container.getLeft() + (int) (container.getTranslationX() + 0.5f)),
                y - (container.getTop() + (int) (container.getTranslationY() + 0.5f)));
    }

    /**
     * True only for an enabled, clickable row touched outside its drag handle, using the same
     * coordinate conversion as above.
     */
    @Override
    public boolean a(@NonNull GroupViewHolder groupHolder, int position, int x, int y, boolean isInContainer) {
        boolean ret = false;

        if (groupHolder.itemView.isEnabled() && groupHolder.itemView.isClickable()) {
            View container = groupHolder.container;
            ret = !ViewHitTester.contains(groupHolder.dragHandle,
                    x - (container.getLeft() + (int) (container.getTranslationX() + 0.5f)),
                    y - (container.getTop() + (int) (container.getTranslationY() + 0.5f)));
        }
        return ret;
    }

    /**
     * Fails immediately outside edit mode, because child binding hides dragHandle there.
     */
    @Override
    public boolean a(@NonNull ChildViewHolder childHolder, int groupPosition, int childPosition, int x, int y) {
        if (childHolder.dragHandle.getVisibility() == View.GONE) {
            return false;
        }

        View container = childHolder.container;
        return ViewHitTester.contains(childHolder.dragHandle,
                x - (container.getLeft() + (int) (container.getTranslationX() + 0.5f)),
                y - (container.getTop() + (int) (container.getTranslationY() + 0.5f)));
    }

    @Override
    public boolean B(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean b(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return true;
    }

    /**
     * Reorders groups in dataProvider but leaves dataChanged untouched.
     */
    @Override
    public void C(int fromGroupPosition, int toGroupPosition) {
        dataProvider.moveGroup(fromGroupPosition, toGroupPosition);
    }

    /**
     * Moves the session between categories in dataProvider and marks the layout for the next
     * uploadGroupChanges.
     */
    @Override
    public void c(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        dataProvider.moveChild(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
        dataChanged = true;
    }

    /**
     * Builds one entry per current group, copying the category id, name and inherent flag and
     * listing the child session identifiers in display order.
     */
    private ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> collectGroupData() {
        ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> groups = new ArrayList<>();
        for (int i = 0; i < dataProvider.getGroupCount(); i++) {
            ArrayList<String> discussionIDs = new ArrayList<>();

            GetDiscussionCategoryResponse.DiscussionCategoryEntry entry = new GetDiscussionCategoryResponse.DiscussionCategoryEntry();
            entry.setCategoryId(dataProvider.getGroup(i).getCategory().getCategoryId());
            entry.setName(dataProvider.getGroup(i).getCategory().getName());
            entry.setInherent(dataProvider.getGroup(i).getCategory().isInherent());

            for (int j = 0; j < dataProvider.getChildCount(i); j++) {
                String discussionID = dataProvider.getChild(i, j).getSession().identifier;
                discussionIDs.add(discussionID);
            }

            entry.setDiscussionIds(discussionIDs);
            groups.add(entry);
        }

        return groups;
    }

    /**
     * Refills sessions with every child session in view order, so the next applyCategories can
     * redistribute them.
     */
    private void collectSessionsFromView() {
        sessions.clear();
        for (int i = 0; i < dataProvider.getGroupCount(); i++) {
            for (int j = 0; j < dataProvider.getChildCount(i); j++) {
                sessions.add(dataProvider.getChild(i, j).getSession());
            }
        }
    }

    /**
     * The listener is used only on the network path; the early returns for no changes and for the
     * limit breach never call it.
     */
    public void uploadGroupChanges(OnSyncListener listener) {
        if (!dataChanged) {
            return;
        }

        // Cleared before sending, so a later call does nothing until another child move, even if
        // this upload fails.
        dataChanged = false;

        // Counts groups, not sessions: with 101 categories the upload is skipped, a toast is
        // shown, and the view is reverted.
        if (collectGroupData().size() > 100) {
            ToastUtil.showToast("移动失败");
            // The revert gathers the sessions now shown, clears dataProvider, and redistributes
            // them by the stored groups entries, putting moved sessions back into their listed
            // categories.
            if (!groups.isEmpty()) {
                collectSessionsFromView();
                removeGroup(groups.size());
                applyCategories(groups);
            }

            return;
        }

        // collectGroupData is called again here, so the sent entries reflect dataProvider at this
        // moment.
        DiscussionCategoryManager manager = DiscussionCategoryManager.Companion.getInstance();
        manager.addCategories(mContext, collectGroupData(), new CategoryAddListener() {
            @Override
            public void onSuccess(List<GetDiscussionCategoryResponse.DiscussionCategoryEntry> data) {
                listener.onSyncFinished(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onSyncFinished(false);

                // Error code 400 gets its own message resource; every other failure code shows the
                // common message.
                if (errorCode == 400) {
                    ToastUtil.showToast(R.string.discussion_category_more_99);
                } else {
                    ToastUtil.showToast(R.string.common);
                }

                if (!groups.isEmpty()) {
                    collectSessionsFromView();
                    removeGroup(groups.size());
                    applyCategories(groups);
                }
            }

            @Override
            public void onError(String msg) {
                listener.onSyncFinished(false);
                ToastUtil.showToast(msg);
                if (!groups.isEmpty()) {
                    collectSessionsFromView();
                    removeGroup(groups.size());
                    applyCategories(groups);
                }
            }
        });
    }

    /**
     * This callback and the three below rebind the whole list rather than single rows.
     */
    @Override
    public void eF(int fromGroupPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void D(int toGroupPosition, int toChildPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void d(int fromGroupPosition, int toGroupPosition, boolean expand) {
        notifyDataSetChanged();
    }

    @Override
    public void a(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean expand) {
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinding every row applies the new handle visibility to children already on screen.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public k b(@NonNull GroupViewHolder holder, int groupPosition) {
        return null;
    }

    @Override
    public int A(int fromGroupPosition, int toGroupPosition) {
        return 0;
    }

    @Override
    public k b(@NonNull ChildViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Receives true only from onSuccess; onFailure and onError pass false before reverting.
     */
    public interface OnSyncListener {
        void onSyncFinished(boolean isSuccess);
    }

    public interface ItemClickListener {
        void onItemViewClicked(View v, boolean pinned);
    }

    /**
     * Gets the long-pressed session, but only outside edit mode.
     */
    public interface SessionClickCallback {
        void callBack(Session session);
    }
}
