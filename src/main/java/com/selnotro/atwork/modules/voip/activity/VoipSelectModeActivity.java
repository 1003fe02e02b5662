/*
 * Lets the user adjust who will be in a meeting, then choose voice or video to start it. Members
 * arrive as a serialized list built by createIntent and appear in a four-column grid through
 * VoipSelectAdapter. The adapter reports add and remove through SelectListener; added members come
 * from UserSelectActivity via onActivityResult. start checks for calls in progress and for the
 * user plus at least one other member. It then saves a VoipMeetingGroup on a worker thread, starts
 * the meeting and opens VoipMeetingActivity.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.voip.adapter.VoipSelectAdapter;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.db.service.dao.MeetingGroupDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The members of a meeting about to start (add more, remove some) and the choice of a voice or a
 * video meeting, which starts it and records it in the history.
 */
public class VoipSelectModeActivity extends AtworkBaseActivity implements VoipSelectAdapter.SelectListener {

    public static final String DATA_MEMBERS = "DATA_MEMBERS";

    /**
     * Identifies the member picker's result in onActivityResult.
     */
    private static final int ADD_MEMBERS_REQUEST_CODE = 0x01;

    private ArrayList<VoipMeetingMember> mMembers;
    private VoipSelectAdapter mAdapter;

    public static Intent createIntent(Context context, ArrayList<ShowListItem> items) {
        return new Intent(context, VoipSelectModeActivity.class).putExtra(DATA_MEMBERS, toMembers(items));
    }

    /**
     * Converts list items to meeting members and drops any later item whose id matches one already
     * added, so items [a, b, a] become members [a, b] in first-seen order.
     */
    private static ArrayList<VoipMeetingMember> toMembers(List<? extends ShowListItem> items) {
        ArrayList<VoipMeetingMember> members = new ArrayList<>();
        for (ShowListItem item : items) {
            boolean known = false;
            for (VoipMeetingMember member : members) {
                // The scan does not stop at a match; |= records that some earlier member already
                // has this id.
                known |= member.mUserId.equals(item.getId());
            }
            if (!known) {
                VoipMeetingMember member = new VoipMeetingMember(item.getId(), item.getDomainId(), item.getTitle(), item.getAvatar());
                // The status is not a constructor argument, so it is copied onto the member
                // separately.
                member.mStatus = item.getStatus();
                members.add(member);
            }
        }
        return members;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_select_mode);
        // mMembers is later changed only in place and never reassigned, so the reference passed to
        // the adapter below stays the current list.
        mMembers = (ArrayList<VoipMeetingMember>) getIntent().getSerializableExtra(DATA_MEMBERS);
        RecyclerView recyclerView = findViewById(R.id.rv_voip_select);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new VoipSelectAdapter(this, mMembers, this);
        recyclerView.setAdapter(mAdapter);
        refreshMode();
        findViewById(R.id.tv_voip_start_voice).setOnClickListener(v -> start(VoipType.VOICE));
        findViewById(R.id.tv_voip_start_video).setOnClickListener(v -> start(VoipType.VIDEO));
    }

    /** Full: only removing; only the user left: only adding; else both. */
    private void refreshMode() {
        // The maximum check comes first, so with voipMaxMemberCount 1 a single member gets mode 1,
        // not 2; with a maximum of 8, five members get mode 0.
        if (mMembers.size() >= AppConfig.voipMaxMemberCount) {
            mAdapter.setMode(1);
        } else if (mMembers.size() <= 1) {
            mAdapter.setMode(2);
        } else {
            mAdapter.setMode(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddClick() {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        action.setSelectAction(UserSelectActivity.SelectAction.VOIP);
        action.setSelectedContacts(mMembers);
        // The picker's selection is read back in onActivityResult from
        // UserSelectActivity.SelectedUserStore, not from the result intent.
        startActivityForResult(UserSelectActivity.createIntent(this, action), ADD_MEMBERS_REQUEST_CODE);
    }

    @Override
    public void onRemoveMember(int index) {
        // Removes in place, then refreshMode recomputes the mode from the new size and redraws the
        // grid.
        mMembers.remove(index);
        refreshMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ADD_MEMBERS_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            // Existing members come first, so toMembers keeps their entries and drops re-picked
            // duplicates; for example, members [me, a] plus picked [a, b] become [me, a, b].
            List<ShowListItem> all = new ArrayList<>(mMembers);
            all.addAll(UserSelectActivity.SelectedUserStore.getSelectedUsers());
            // Cleared and refilled rather than replaced, so the list object passed to the adapter
            // stays the one being shown.
            mMembers.clear();
            mMembers.addAll(toMembers(all));
            refreshMode();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void start(VoipType voipType) {
        // Starting is refused while a phone call or another meeting is in progress, and each case
        // shows its own toast.
        if (KeyboardUtils.isHandlingSystemCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_system_call);
            return;
        }
        if (VoipUtils.isHandlingVoipCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        // Members are split by user id into the logged-in user and everyone else.
        String me = LoginUserInfo.getInstance().getLoginUserId(this);
        VoipMeetingMember self = null;
        List<VoipMeetingMember> others = new ArrayList<>();
        for (VoipMeetingMember member : mMembers) {
            if (me.equals(member.mUserId)) {
                self = member;
            } else {
                others.add(member);
            }
        }
        // The user must be in the list and at least one other member must remain; for example, a
        // list holding only the user shows this toast.
        if (null == self || others.isEmpty()) {
            ToastUtil.showToast(R.string.voip_need_members);
            return;
        }
        VoipMeetingGroup group = new VoipMeetingGroup();
        // A random UUID becomes the meeting id, used for both the stored history row and
        // startMeeting.
        group.mMeetingId = UUID.randomUUID().toString();
        group.mCreator = self;
        group.mParticipantList = new ArrayList<>(mMembers);
        group.mVoipType = voipType;
        group.mCallTime = System.currentTimeMillis();
        // With exactly one other member, the meeting is tagged as a one-to-one call with that
        // user's id; larger meetings leave mMeetingInfo unset.
        if (1 == others.size()) {
            group.mMeetingInfo = new MeetingInfo(MeetingInfo.Type.USER, others.get(0).mUserId);
        }
        // Copied into an effectively final local, because self is reassigned in the loop and
        // cannot be captured by the anonymous class.
        VoipMeetingMember starter = self;
        // The history insert runs on the shared executor, and only after it finishes does
        // onPostExecute, on the main thread, start the meeting. The stored record therefore exists
        // before the call begins.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MeetingGroupDao.getInstance().insertMeetingGroup(group);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                PhotoStateManager.getInstance().startMeeting(VoipSelectModeActivity.this, group.mMeetingId, starter, others, voipType);
                startActivity(VoipMeetingActivity.createIntent(VoipSelectModeActivity.this));
                // Finishing removes the selection screen, so going back from the meeting does not
                // return to it.
                finish();
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
}
