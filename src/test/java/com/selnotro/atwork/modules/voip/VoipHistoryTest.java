package com.selnotro.atwork.modules.voip;

import android.app.Application;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.modules.voip.loader.VoipMeetingGroupLoader;
import com.velbevan.db.service.dao.MeetingGroupDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The meeting history the history screen's loader reads: latest first, with how each went.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipHistoryTest {

    private static VoipMeetingGroup group(String id, long callTime) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = id;
        group.mCreator = new VoipMeetingMember("u-alice", "d", "Alice Chen", null);
        group.mParticipantList = Arrays.asList(group.mCreator, new VoipMeetingMember("u-bob", "d", "Bob Li", null));
        group.mCallTime = callTime;
        return group;
    }

    @Test
    public void history_is_latest_first_and_keeps_how_each_meeting_went() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        MeetingGroupDao.getInstance().insertMeetingGroup(group("older", 1_000_000L));
        MeetingGroupDao.getInstance().insertMeetingGroup(group("newer", 2_000_000L));
        assertTrue(MeetingGroupDao.getInstance().updateStatus("older", MeetingStatus.SUCCESS, 1_065_500L));
        assertTrue(MeetingGroupDao.getInstance().updateStatus("newer", MeetingStatus.FAILED, 2_030_000L));
        assertFalse(MeetingGroupDao.getInstance().updateStatus("unknown", MeetingStatus.SUCCESS, 3_000_000L));

        List<VoipMeetingGroup> history = (List<VoipMeetingGroup>) new VoipMeetingGroupLoader(app).loadInBackground();
        assertEquals("newer", history.get(0).mMeetingId);
        assertEquals(MeetingStatus.FAILED, history.get(0).mStatus);
        assertEquals(0, history.get(0).mDuration);
        assertEquals(MeetingStatus.SUCCESS, history.get(1).mStatus);
        assertEquals(65_500L, history.get(1).mDuration);
        assertEquals("u-bob", history.get(1).getPeerMember(app).mUserId);
    }
}
