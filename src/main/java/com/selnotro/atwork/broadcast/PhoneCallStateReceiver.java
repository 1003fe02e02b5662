/*
 * Turns phone-state broadcasts into call lifecycle callbacks that subclasses implement. onReceive
 * records the dialed number from outgoing-call broadcasts and maps state strings to
 * TelephonyManager ints. onCallStateChanged compares each state with the previous one and picks
 * the callback. All tracking is static, so it carries over between receiver instances, and it is
 * seeded once from the current call state when the class loads.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

public abstract class PhoneCallStateReceiver extends BroadcastReceiver {

    /**
     * Static because a fresh receiver instance can handle each broadcast, and these values must
     * persist from one broadcast to the next.
     */
    private static int lastCallState;
    private static boolean incoming;
    private static String phoneNumber;
    private static long callStartTime;
    /**
     * True from ringing or outgoing start until the next idle state.
     */
    public static boolean inCall;

    static {
        // Needs BaseApplication.baseContext to be set before this class first loads.
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.baseContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            inCall = false;
        } else {
            inCall = true;
        }
        lastCallState = telephonyManager.getCallState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
            // Only records the number; the following OFFHOOK broadcast reports it to
            // onOutgoingCallStarted.
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A missing or unknown state string leaves 0, which equals CALL_STATE_IDLE, so it is
            // handled as idle.
            int state = 0;
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            onCallStateChanged(context, state, number);
        }
    }

    /**
     * Incoming Call：
     *  Idle --> Ringing --> Offhook --> Idle
     * Outgoing Call:
     *  Idle --> Offhook --> Idle
     * Missed Call:
     *  Idle --> Ringing --> Idle
     */

    public void onCallStateChanged(Context context, int state, String num) {
        // A repeated broadcast with the same state fires no callback.
        if (lastCallState == state) {
            // No state change
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING: // 某号码呼入，手机振铃，正在来电

                // Start a new call, Come in call
                incoming = true;
                callStartTime = System.currentTimeMillis();
                phoneNumber = num;
                onIncomingCallStarted(context, num, callStartTime);
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 正在拨打电话或处于通话状态
                // OFFHOOK straight after RINGING means an answered call. No callback fires,
                // incoming stays true and callStartTime keeps the ring time.
                if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                    // A Outgoing call Started
                    incoming = false;
                    callStartTime = System.currentTimeMillis();
                    onOutgoingCallStarted(context, phoneNumber, callStartTime);
                    inCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE: // 空闲状态. 没有任何活动. 没有来电,没有去电，或者通话已经结束
                // Traces: Ringing then Idle gives a missed call; Ringing, Offhook, Idle gives
                // incoming ended; Offhook then Idle gives outgoing ended.
                if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    // Ring but no pickup.  A Mis-call
                    onMissedCall(context, phoneNumber, callStartTime);
                } else if (incoming) {
                    onIncomingCallEnded(context, phoneNumber, callStartTime, System.currentTimeMillis());
                } else {
                    onOutgoingCallEnded(context, phoneNumber, callStartTime, System.currentTimeMillis());
                }
                inCall = false;
                break;
        }
        // Updated only after an actual change, because the duplicate check above returns early.
        lastCallState = state;
    }

    /**
     * 来电挂断
     */
    protected abstract void onIncomingCallEnded(Context context, String number, long start, long end);

    /**
     * 去电挂断
     */
    protected abstract void onOutgoingCallEnded(Context context, String number, long start, long end);

    /**
     * 来电
     */
    protected abstract void onIncomingCallStarted(Context context, String number, long start);

    /**
     * 去电
     */
    protected abstract void onOutgoingCallStarted(Context context, String number, long start);

    /**
     * 未接来电
     */
    protected abstract void onMissedCall(Context context, String number, long start);


}
