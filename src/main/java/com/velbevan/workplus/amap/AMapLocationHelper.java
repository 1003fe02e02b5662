/*
 * Keeps one AMap location client in a shared object and stores its latest fix and reverse-geocoded
 * address in public fields for other code to read. init builds the client and its options, and
 * registers a listener. On success the listener overwrites the coordinate and address fields; on
 * failure it records the error code and message. startLocation and stopLocation call init first if
 * no client exists yet. stopLocation resets every cached field to its sentinel, so hasLocation
 * reports false until the next successful callback.
 */
package com.velbevan.workplus.amap;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;

public class AMapLocationHelper {

    public static final String TAG = "com.velbevan.workplus.amap.a";

    /**
     * Created eagerly and returned by getInstance; the listener writes the fields and callers read
     * them with no synchronization.
     */
    public static final AMapLocationHelper instance = new AMapLocationHelper();

    public AMapLocationClient locationClient;

    public AMapLocationClientOption clientOption = null;

    /**
     * -1 means no fix yet; hasLocation tests against it and resetState restores it.
     */
    public double longitude = -1;
    public double latitude = -1;

    public String address = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String aoiName = "";

    /**
     * Stays -1 until a failed callback stores the SDK error code, and returns to -1 in resetState.
     */
    public int mErrorCode = - 1;
    public String errorInfo = "";

    public static AMapLocationHelper getInstance() { return instance;}

    /**
     * Must run before the client is used; both start and stop call it when locationClient is null.
     * The API key comes from the BeeWorks config and is set before the options are attached.
     */
    public void init(Context applicationContext) {
        locationClient = new AMapLocationClient(applicationContext);
        clientOption = new AMapLocationClientOption();

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    // Error code 0 is success, and only then are the coordinates and address
                    // replaced. After a failure the previous fix stays in place, so hasLocation
                    // can still be true.
                    if (aMapLocation.getErrorCode() == 0) {

                        //定位成功回调信息，设置相关消息
                        aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();

                        address = aMapLocation.getAddress();

                        city = aMapLocation.getCity();
                        district = aMapLocation.getDistrict();
                        street = aMapLocation.getStreet();
                        aoiName = aMapLocation.getAoiName();

                        aMapLocation.getAccuracy();

                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        mErrorCode = aMapLocation.getErrorCode();
                        errorInfo = aMapLocation.getErrorInfo();

                        Log.e(TAG, "location Error, ErrCode:" + mErrorCode + ", errInfo:" + errorInfo);
                    }
                }else {
                    Log.e(TAG, "aMapLocation is null");
                }
            }
        });

        // The defaults are high-accuracy mode, cached fixes allowed, addresses returned, and
        // continuous updates every 2000 ms.
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        clientOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        clientOption.setNeedAddress(true); //可选，设置是否返回逆地理地址信息
        clientOption.setInterval(2000); //可选，设置定位间隔为2秒
        clientOption.setOnceLocation(false); //可选，设置是否单次定位

        AMapLocationClient.setApiKey(BeeWorks.getInstance().config.amap.mAppKey);
        locationClient.setLocationOption(clientOption);
    }

    public void startLocation(Context applicationContext, int type) {

        if (null == locationClient) {
            init(applicationContext);
        }

        // 0 selects battery saving, 1 device sensors only and 2 high accuracy; any other value
        // keeps the mode already in clientOption.
        switch (type) {
            case 0:
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            case 1:
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            case 2:
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
            default:

                break;
        }

        locationClient.startLocation();
    }

    public void stopLocation(Context applicationContext) {
        if (null == locationClient) {
            init(applicationContext);
        }

        // The client is stopped before the state is cleared, so hasLocation returns false until a
        // new successful fix arrives.
        locationClient.stopLocation();


        //clear state
        resetState();
    }

    private void resetState() {
        latitude = -1;
        longitude = -1;

        address = "";

        city = "";
        district = "";
        street = "";
        aoiName = "";

        mErrorCode = -1;
        errorInfo = "";
    }

    public boolean hasLocation() {
        return latitude != -1 && longitude != -1;
    }

}
