/*
 * Process-wide singleton that drives an SSL VPN session through SangforAuth and receives its
 * events as the IVpnDelegate. The expected order is getInstance, then initSxfVpn to register this
 * delegate, then initAccountData to store host, port and credentials, then initVpn to resolve the
 * host and call vpnInit. Events arrive in vpnCallback: a successful init starts a name and
 * password login on its own, and a follow-up step of type 2 sets alarmSms until setSmsCode
 * supplies a code and logs in again. Listeners receive success, error, dismissal and relogin
 * events; clear drops the listeners, the singleton and the session.
 */
package com.selnotro.com.sxf_vpn;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.callback.VpnActionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnStatusQueryCallback;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.net.InetAddress;

/**
 * SxfVPNManager 单例-- 深信服 VPN 统一管理类
 */
 public class SxfVPNManager implements IVpnDelegate {

  public static final String[] ALL_PERMISSIONS_VPN_NEED = new String[]{"android.permission.INTERNET",
    "android.permission.READ_PHONE_STATE",
    "android.permission.ACCESS_WIFI_STATE",
    "android.permission.ACCESS_NETWORK_STATE",
    "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String TAG = "sxfVpn";

  /**
   * Static, so a stored code outlives clear() and is used by any later type 2 login.
   */
  private static String SMSCODE;

  /**
   * getInstance sets it, clear() nulls it, and isAvailable reports whether it is set.
   */
  private static SxfVPNManager sInstance;
  /**
   * The resolver thread in initVpn writes this and the calling thread reads it after join.
   */
  private InetAddress mIAddr = null;
  private String mUserName;
  private String mPassword;
  private String mVpnIp;
  private int mVpnPort;
  private Context mApplicationContext;
  private int isSuccess = -1;
  private VpnActionCallback mOnVpnStatusChangeListener;
  private VpnReLoginListener mOnVpnReLoginListener;
  private boolean vpnStatus;
	/**
	 * Set in vpnCallback when the next auth step is type 2, which is when the SDK logs the phone
	 * number and countdown for an SMS code.
	 */
	private boolean alarmSms;
  private String HTTP_RES;

  private SxfVPNManager() {
  }

  /**
   * sInstance is nulled before logging out, so the next getInstance builds a manager with empty
   * account data and no context. It also records that the VPN should not be reopened.
   */
  public void clear(Context context) {
    mOnVpnReLoginListener = null;
    mOnVpnStatusChangeListener = null;
    sInstance = null;
    loginOut();
    LoginUserInfo.getInstance().setVpnShouldOpen(context, false);
  }

  /**
   * Only detaches the listeners; the singleton and the session are kept.
   */
  public void resetListener() {
    mOnVpnStatusChangeListener = null;
    mOnVpnReLoginListener = null;
  }


  /**
   * 判断SxfVPNManager 是否有效
   *
   * @return 是否有效
   */
  public static boolean isAvailable() {
    return null != sInstance;
  }


  /**
   * 返回该 SxfVPNManager单例
   *
   * @return SxfVPNManager 单例
   */
  public static SxfVPNManager getInstance() {
    if (null == sInstance) {
      synchronized (SxfVPNManager.class) {
        // The second check inside the lock stops two racing threads from each creating an
        // instance.
        if (null == sInstance) {
          sInstance = new SxfVPNManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * 初始化 Vpn
   */
  public void initSxfVpn(Context context) {
    try {
      SangforAuth vpnInstance = SangforAuth.getInstance();
      // Registers this object as the delegate that receives vpnCallback and reloginCallback
      // events. If init throws, the exception is only printed and mApplicationContext stays unset.
      vpnInstance.init((Application) context.getApplicationContext(), context, SxfVPNManager.this,
        1);
      vpnInstance.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
      mApplicationContext = context.getApplicationContext();
    } catch (SFException e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置Vpn信息
   */
  public void initAccountData(String userName, String psd, String ip, Integer port) {
    this.mUserName = userName;
    this.mPassword = psd;
    this.mVpnIp = ip;
    // Unboxing means a null port throws NullPointerException here.
    this.mVpnPort = port;
  }

  /**
   * 设置 VPN 状态监听器
   */
  public void setOnVpnStatusChangeListener(VpnActionCallback l) {
    this.mOnVpnStatusChangeListener = l;
  }

  public boolean initVpn() {
    final SangforAuth vpnInstance = SangforAuth.getInstance();
    // Without an ip from initAccountData, nothing is started.
    if (null == mVpnIp) {
      return false;
    }

    // 在子线程中解析 VPN 地址, 当前线程等待其结束
    mIAddr = null;
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {

        try {
          mIAddr = InetAddress.getByName(mVpnIp);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // Because of join, initVpn still blocks its caller until the lookup ends. An interrupt ends
    // the wait early, and mIAddr may then still be null, which makes the method return false.
    t.start();
    try {
      t.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (null == mIAddr || null == mIAddr.getHostAddress()) {
      Logger.e(TAG, "vpn host error");
      return false;
    }
    // A true result only means init was started; the outcome is handled later in vpnCallback under
    // results 1 and -2.
    if (!vpnInstance.vpnInit(VpnCommon.ipToLong(mIAddr.getHostAddress()), mVpnPort)) {
      Logger.e(TAG, "vpn init fail, errno is " + vpnInstance.vpnGeterr());
      return false;
    }

    return true;
  }

  public void setOnVpnReLoginListener(VpnReLoginListener l) {
    // A null argument is ignored and keeps the current listener; resetListener or clear removes
    // it.
    if (null != l) {
      mOnVpnReLoginListener = l;
    }
  }

  /**
   * Returns true as soon as the SMS login call is issued, not when authentication succeeds.
   */
  public boolean setSmsCode(String smsCode) {
    if (null != smsCode) {
      SxfVPNManager.SMSCODE = smsCode;
      doVpnLogin(2);
      return true;
    }
    return false;
  }

	public boolean alarmSmsCode() {
		return alarmSms;
	}

  /**
   * VPN 登入
   *
   * @param authType 登入类型 (1: 用户名密码, 2: 短信验证码)
   */
  private void doVpnLogin(int authType) {
    Logger.e(TAG, "doVpnLogin authType " + authType);
    final SangforAuth vpnInstance = SangforAuth.getInstance();
    boolean ret = false;
    switch (authType) {
      case 1:
        // The login is skipped only when both the name and the password are empty. The method then
        // feeds vpnCallback a -1 result itself, so the listener's onAuthFailed fires with the
        // SDK's current error text.
        if (StringUtils.isEmpty(mUserName) && StringUtils.isEmpty(mPassword)) {
          ret = false;
          vpnCallback(-1, 1);
        } else {
          vpnInstance.setLoginParam("NamePasswordAuth.name", mUserName);
          vpnInstance.setLoginParam("NamePasswordAuth.password", mPassword);
          vpnInstance.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
          ret = vpnInstance.vpnLogin(1);
        }
        break;
      case 2:
        // Uses the static code stored by setSmsCode.
        vpnInstance.setLoginParam("Message.Auth.Code", SMSCODE);
        ret = vpnInstance.vpnLogin(2);
        break;
      default:
        Log.w(TAG, "default authType " + authType);
        break;
    }

    // ret reflects only whether the SDK accepted the call; it is logged and not returned.
    if (ret) {
      Logger.e(TAG, "success to call login method");
    } else {
      Logger.e(TAG, "fail to call login method");
    }
  }

  /**
   * VPN 登出
   *
   * @return 是否登出
   */
  @Deprecated
  public boolean vpnLoginOut() {
    // loginOut performs the same vpnLogout but swallows exceptions and returns false on them.
    final SangforAuth vpnInstance = SangforAuth.getInstance();
    return vpnInstance.vpnLogout();
  }

  /**
   * VPN 状态查询
   */
  @SuppressLint("StaticFieldLeak")
  public void onVpnQueryStatus(Context context, VpnStatusQueryCallback isSuccess) {
    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... args) {
        int status = -999;
        boolean flag = false;
        // 状态为 3 时最多重试 3 次, 状态为 5 视为在线
        for (int i = 0; i < 3; i++) {
          // Worked example: statuses 3, 3, 3 end the loop after the third query, still at 3, so
          // the result is false. Statuses 3, 5 stop at the second query and give true.
          status = SangforAuth.getInstance().vpnQueryStatus();
          AtworkDebugLogger.e(TAG, "STATUS ----->  " + status);
          if (3 == status) {
            continue;
          } else {
            break;
          }
        }
        if (5 == status) {
          flag = true;
        }
        return flag;
      }

      @Override
      protected void onPostExecute(Boolean success) {
        // onPostExecute runs on the main thread, so the callback receives the result there.
        isSuccess.onVpnStatusCallback(success);
      }
    };

    // Runs on the shared pool rather than AsyncTask's default serial executor.
    task.executeOnExecutor(ThreadPoolHolder.getExecutor());
  }

  @Override
  public void vpnCallback(int vpnResult, int authType) {
    AtworkDebugLogger.e(TAG, "vpnCallback vpnResult : " + vpnResult);

    final SangforAuth vpnInstance = SangforAuth.getInstance();
    switch (vpnResult) {
      case -2:
        Logger.e(TAG, "RESULT_VPN_INIT_FAIL, error is " + vpnInstance.vpnGeterr());
        if (null != mOnVpnStatusChangeListener) {
          mOnVpnStatusChangeListener.onError(vpnInstance.vpnGeterr());
        }
        break;
      case 1:
        Logger.e(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + vpnInstance.vpnQueryStatus() + "::5");
        Log.i(TAG, "vpnResult============" + vpnResult + "\nauthType ============" + authType);
        if (null != mOnVpnStatusChangeListener) {
          // onSuccess fires for init success, before any login result is known.
          mOnVpnStatusChangeListener.onSuccess();
        }
        // This chains init straight into the name and password login, so initVpn leads to
        // vpnCallback(1) and then to doVpnLogin(1) without further calls.
        doVpnLogin(1);
        break;
      case -1:
        String error = vpnInstance.vpnGeterr();
        Logger.e(TAG, "RESULT_VPN_AUTH_FAIL, error is " + error);
        if (null != mOnVpnStatusChangeListener) {
          mOnVpnStatusChangeListener.onAuthFailed(error);
        }
        break;
      case 4:
        Logger.e(TAG, "RESULT_VPN_AUTH_CANCEL");
        break;
      case -3:
        Logger.e(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + vpnInstance.vpnGeterr());
        break;
      case 3:
        Logger.e(TAG, "RESULT_VPN_AUTH_LOGOUT");
        if (null != mOnVpnStatusChangeListener) {
          mOnVpnStatusChangeListener.onDismiss();
        }
        break;
      case 5:
        Logger.e(TAG, "RESULT_VPN_L3VPN_SUCCESS =====" + " " + SystemConfiguration.getInstance().getSessionId());
        break;
      case 2:
        // 认证成功: authType 为 17 表示认证全部完成, 否则需要进行下一步认证
        if (17 == authType) {
          Logger.e(TAG, "welcome to sangfor sslvpn!");
          // onFinishedAndOpen fires only when getModuleUsed() returns 1; otherwise completion is
          // only logged.
          if (vpnInstance.getModuleUsed() == 1) {
            Logger.e(TAG, "do request resource");
            if (null != mOnVpnStatusChangeListener) {
              mOnVpnStatusChangeListener.onFinishedAndOpen();
            }
          }
        } else if (100 != authType) {
          Logger.e(TAG, "auth success, and need next auth, next auth type is " + authType);
          if (2 == authType) {
            String smsTip = "sms code send to [" + vpnInstance.getSmsPhoneNum()
              + "]\nreget code count down [" + vpnInstance.getSmsCountDown()
              + "]\n";
            Logger.e(TAG, smsTip);
            alarmSms = true;
          } else if (6 != authType) {
            doVpnLogin(authType);
          }
        }
        break;
      case 12:
        Logger.e(TAG, "online");
        break;
      case 13:
        Logger.e(TAG, "offline");
        break;
      case -5:
        Logger.e(TAG, "relogin now");
        break;

      default:
        Logger.e(TAG, "default result, vpn result is " + vpnResult);
        break;
    }
  }

  @Override
  public void vpnRndCodeCallback(byte[] b) {
    // Logs "true" when no data was passed; a non-null code is logged and otherwise ignored.
    Logger.e(TAG, "vpnRndCodeCallback data: " + Boolean.toString(null == b));
    if (null != b) {
      Logger.e(TAG, "vpnRndCodeCallback RndCo we not support RndCode now");
    }
  }

  @Override
  public void reloginCallback(int step, int res) {
    switch (step) {
      case 0:
        Logger.e(TAG, "relogin callback start relogin start ...");
        if (null != mOnVpnReLoginListener) {
          mOnVpnReLoginListener.onReLoginStart();
        }
        break;

      case 1:
        Logger.e(TAG, "relogin callback end relogin ...");
        // At step 1, any res other than -1 counts as a failure; steps other than 0 and 1 are
        // ignored.
        if (res == -1) {
          // 重连成功或者重入重连成功
          Logger.e(TAG, "relogin callback, relogin success!");
          if (null != mOnVpnReLoginListener) {
            mOnVpnReLoginListener.onReLoginSuccess();
          }
        } else {
          Logger.e(TAG, "relogin callback, relogin failed");
          if (null != mOnVpnReLoginListener) {
            mOnVpnReLoginListener.onReLoginFailed();
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * VPN 停止登入
   */
  public boolean loginOut() {
    // Any exception from the SDK is swallowed, giving false.
    boolean result = false;
    try {
      final SangforAuth vpnInstance = SangforAuth.getInstance();
      result = vpnInstance.vpnLogout();
    } catch (Exception e) {
    }
    return result;
  }

  private void sendVpnResult(int isSuccess) {
    Intent intent = new Intent("ACTION_VPN_RESULT");
    intent.putExtra("DATA_VPN_RESULT", isSuccess);
    // Needs mApplicationContext, which only a successful initSxfVpn sets.
    LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent);
  }
}
