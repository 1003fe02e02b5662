/*
 * Shows the stored bing rooms through an ArrayAdapter whose rows bindRoom fills in. The list
 * reloads at creation, on each filter pick and on the refresh broadcast. loadRooms reads the rooms
 * on a pool thread, keeps those that pass the filter in mFilter, and posts them back to the UI
 * thread to replace the adapter's contents. The title text, the filter popup and loadRooms all
 * read mFilter, so the filter must be set before the title update and reload that follow it.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.bing.component.SendOrReceiveFilterPopup;
import com.selnotro.atwork.modules.bing.fragment.BingSearchFragment;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.BingSecondFilter;
import com.selnotro.atwork.modules.bing.service.BingMessageManager;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.RequestExecutor;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The bings the user sent and received, newest first: filter them (all / sent / received), search
 * them (BingSearchFragment), open one (BingDetailActivity), compose a new one.
 */
public class BingListActivity extends AtworkBaseActivity {

    /**
     * Starts at ALL. Its ordinal indexes the titles array in updateTitle, and popup positions map
     * back through values(). The enum order (all, sent, received) must therefore match both the
     * titles array and the popup's item order.
     */
    private BingSecondFilter mFilter = BingSecondFilter.ALL;
    private ArrayAdapter<BingRoom> mAdapter;
    private TextView mTitleView;

    /**
     * Reloads the list whenever BingManager.ACTION_REFRESH_BING_LIST is broadcast locally. It is
     * registered in onCreate and unregistered in onDestroy, so it only fires while this activity
     * exists.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRooms();
        }
    };

    /** unconfirmed: whether the user has bings left to confirm (the list opens on them all). */
    public static Intent newIntent(Context context, boolean unconfirmed) {
        return new Intent(context, BingListActivity.class).putExtra("DATA_HAS_UNCONFIRMED", unconfirmed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_list);
        mTitleView = findViewById(R.id.title_bar_common_title);
        ListView listView = findViewById(R.id.lv_bing_list);
        // The layout resource is 0 because getView is overridden and inflates item_bing_room
        // itself, so ArrayAdapter never uses its own resource.
        mAdapter = new ArrayAdapter<BingRoom>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and bindRoom overwrites every view it sets.
                View row = null == convertView ? getLayoutInflater().inflate(R.layout.item_bing_room, parent, false) : convertView;
                bindRoom(row, getItem(position));
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        // The tapped position is looked up in the adapter, so the detail screen gets the id of the
        // room currently shown there.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(BingDetailActivity.newIntent(this, mAdapter.getItem(position).mBingId)));
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        mTitleView.setOnClickListener(this::showFilter);
        findViewById(R.id.iv_bing_search).setOnClickListener(v -> new BingSearchFragment().show(getSupportFragmentManager(), "BING_SEARCH"));
        // Composing from the list starts from an empty BingSourceInfo, with no discussion or
        // message attached.
        findViewById(R.id.iv_bing_new).setOnClickListener(v -> startActivity(BingComposeActivity.newIntent(this, new BingSourceInfo())));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, new IntentFilter(BingManager.ACTION_REFRESH_BING_LIST));
        // The title is set from mFilter before the first load, so it names the filter the list is
        // built with.
        updateTitle();
        loadRooms();
        // fewer than 10 bings stored: the recent ones and their replies come from the server
        BingMessageManager.getInstance().loadRecentBingMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver here stops refresh broadcasts from reloading a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
    }

    private void bindRoom(View row, BingRoom room) {
        TextView titleView = row.findViewById(R.id.tv_bing_room_title);
        // The title is cleared before the asynchronous name request, so a recycled row does not
        // show the previous room's sender while the new name loads.
        titleView.setText("");
        RequestExecutor.execute(AvatarRequestBuilder.newInstance().setNameView(titleView).setUserId(room.fromUserId)
                .setDomainId(room.fromDomain).setTitleFormat(getString(R.string.bing_msg_receive_title)));
        ((TextView) row.findViewById(R.id.tv_bing_room_content)).setText(BingMessageFormatter.getContent(room.postMessage));
        // The unconfirmed badge shows only when the room's confirm status is NOT_CONFIRMED.
        boolean unconfirmed = BingRoom.ConfirmStatus.NOT_CONFIRMED == room.getConfirmStatus(this);
        row.findViewById(R.id.tv_bing_room_unconfirmed).setVisibility(unconfirmed ? View.VISIBLE : View.GONE);
    }

    private void showFilter(View anchor) {
        SendOrReceiveFilterPopup popup = new SendOrReceiveFilterPopup(this);
        popup.setFilterMode(mFilter);
        popup.setPopItemOnClickListener((title, position) -> {
            // The picked popup position becomes the filter. For example, position 1 gives
            // values()[1], the send filter, and the title then reads from_sending.
            mFilter = BingSecondFilter.values()[position];
            popup.dismiss();
            updateTitle();
            loadRooms();
        });
        popup.showBelowAnchor(anchor);
    }

    private void updateTitle() {
        int[] titles = {R.string.all, R.string.from_sending, R.string.from_receiving};
        mTitleView.setText(titles[mFilter.ordinal()]);
    }

    /** The stored bings that pass the filter (and the domain's time limit). */
    private void loadRooms() {
        // The filter is copied into a local variable, so the background task filters with the
        // value at call time even if the user picks another one meanwhile.
        BingSecondFilter filter = mFilter;
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<BingRoom> rooms = new ArrayList<>();
            for (BingRoom room : FloatWindowManager.getInstance().getBingRooms(this)) {
                boolean sent = room.isCreator(this);
                // For example, with the send filter a room the user created gives (true == true)
                // and is kept, while a received room is dropped. With the receive filter the
                // comparison is false == sent, so only rooms the user did not create pass. ALL
                // keeps every legal room.
                if (room.isLegal() && (BingSecondFilter.ALL == filter || (BingSecondFilter.SEND == filter) == sent)) {
                    rooms.add(room);
                }
            }
            // Adapter changes happen on the UI thread. Clearing before addAll makes each load
            // replace the list rather than append to it.
            runOnUiThread(() -> {
                mAdapter.clear();
                mAdapter.addAll(rooms);
            });
        });
    }
}
