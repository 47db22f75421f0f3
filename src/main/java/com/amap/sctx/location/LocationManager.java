package com.amap.sctx.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了定位功能。
 */
public class LocationManager {

    private AMapLocationClient client;
    private AMapLocationClientOption clientOption;
    /**
     * Listeners are kept in registration order and called in that order. destroy() sets this list
     * to null.
     */
    private List<LocationCallback> listeners = new ArrayList<LocationCallback>();

    private static volatile LocationManager instance;
    /**
     * The constructor is private. Instances come only from getInstance.
     */
    private LocationManager(Context context){
        initClient(context);
    }
    /**
     * 初始化定位参数和定位客户端
     */
    private void initClient(Context context) {
        // 初始化AMapLocationClientOption对象
        this.clientOption = new AMapLocationClientOption();
        // 设置定位间隔,单位毫秒
        clientOption.setInterval(2000L);
        // 设置不返回地址信息
        clientOption.setNeedAddress(false);
        // 设置持续定位
        clientOption.setOnceLocation(false);
        // 设置定位模式为高精度模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 实例化AMapLocationClient
        try {
            // If client creation fails, the error is only printed. client stays null, so start()
            // and stop() then do nothing.
            if (this.client == null) {
                this.client = new AMapLocationClient(context);
                // 设置定位参数
                client.setLocationOption(this.clientOption);
                // 定位回调
                client.setLocationListener(this.locationListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public final void destroy() {
        try {
            if (this.client != null) {
                this.client.onDestroy();
                this.client = null;
            }
            if (this.listeners != null) {
                this.listeners.clear();
                this.listeners = null;
            }
            // Clearing the singleton lets the next getInstance build a fresh client. Code still
            // holding the old reference keeps a manager with no client.
            LocationManager.instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static LocationManager getInstance(Context context) {
        // Double-checked locking on the volatile instance. A null context returns null only
        // while no instance exists, and is ignored afterwards.
        if (LocationManager.instance == null) {
            synchronized (LocationManager.class) {
                if (LocationManager.instance == null) {
                    if (context == null) {
                        return null;
                    }
                    LocationManager.instance = new LocationManager(context);
                }
            }
        }
        return LocationManager.instance;
    }

    public final void addListener(LocationCallback callback) {
        // Recreates the list if destroy() nulled it. The null check is done outside the lock.
        if (this.listeners == null) {
            this.listeners = new ArrayList<LocationCallback>();
        }
        synchronized (this.listeners) {
            // Duplicate registrations are ignored, so each callback gets each location at most
            // once.
            if (!this.listeners.contains(callback)) {
                this.listeners.add(callback);
            }
        }
    }

    public final void removeListener(LocationCallback callback) {
        if (this.listeners == null) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.remove(callback);
        }
    }

    public final void start() {
        if (this.client != null) {
            this.client.startLocation();
        }
    }

    public final void stop() {
        if (this.client != null) {
            this.client.stopLocation();
        }
    }


    /**
     * 定位监听
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public final void onLocationChanged(final AMapLocation location) {
            // Read once, so a destroy() that nulls the field meanwhile cannot fail the loop.
            List<LocationCallback> list = LocationManager.this.listeners;
            if (list != null && list.size() > 0) {
                // Callbacks run while the list lock is held, so adding or removing a listener from
                // inside a callback on another thread waits. Each listener registered when the
                // location came gets it, even if one removes itself. An exception from one
                // listener is printed and does not stop the rest.
                synchronized (list) {
                    for (LocationCallback callback : new ArrayList<LocationCallback>(list)) {
                        try {
                            callback.onLocationReceived(location);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * 定位回调接口
     */
    public interface LocationCallback {
        void onLocationReceived(AMapLocation location);

    }
}
