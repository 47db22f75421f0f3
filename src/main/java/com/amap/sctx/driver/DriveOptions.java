/*
 * Holds the settings of a driving session as a mutable set of values whose setters return this, so
 * calls can be chained. Three setters clamp their input (radius, distance threshold and timeout),
 * while the rest store values as given. clone returns a copy with its own DriveWeights, and equals
 * and hashCode both cover every field. Two instances therefore match only when all settings,
 * weights included, are the same. The weights are created lazily by getMargin or setWeights and
 * stay null until one of them runs.
 */
package com.amap.sctx.driver;

@SuppressWarnings({"Convert2Diamond", "RedundantSuppression", "WeakerAccess"})
public final class DriveOptions implements Cloneable {
    // Stays null until getMargin or setWeights creates it; equals treats null and a default-filled
    // DriveWeights as different.
    private DriveWeights weights;
    private boolean useCache = false;
    private boolean autoRestart = true;
    private boolean reportEnabled = true;
    private boolean debugMode = false;
    /**
     * 超时时限
     */
    private int timeoutMs = 10000;
    // Meters, kept within 50 to 1000 by setRadiusMeters and read back through
    // getPassedDestinationDistance.
    private int radiusMeters = 200;
    /**
     * 允许重试次数
     */
    private int retryCount = 10;
    // Returned by getUploadInterval; setIntervalMs stores it without any range check.
    private int intervalMs = 10000;
    /**
     * 屏幕常亮
     */
    private boolean keepScreenOn = true;
    /**
     * 是否使用传感器
     */
    private boolean useSensor = true;
    /**
     * 躲避收费
     */
    private boolean avoidTolls = false;
    /**
     * 算路策略
     */
    private int strategy = 1;

    /**
     * 离线
     */
    private boolean offline = false;
    private int priority = 0;
    /**
     * 距离阈值
     */
    private float distanceThreshold = 200;
    /**
     * 低功耗
     */
    private boolean lowPower = false;
    /**
     * 网约车模式（导航按网约车订单计算与播报），默认开启
     */
    private boolean cacheFirst = true;
    /**
     * 是否允许乘客选路
     */
    private boolean passengerSelectRouteEnabled = false;
    /**
     * 等客模式：0 保留接驾路线，1 显示送驾路线，2 停止导航并清除路线
     */
    private int waitingMode = 0;
    // The display flags below are copied, compared and hashed like the fields above, and their
    // setters store values without checks.
    private boolean autoZoomToSpanEnable = true;
    private boolean forceZoomToSpan = false;
    private boolean userLocationVisible = false;
    private boolean drawPassedTrace = false;
    private int routeOverlayStyle = 0;
    private boolean multipleRouteNaviMode = false;

    // Copies every field, field by field; the weights are copied too, or stay null.
    @SuppressWarnings("CloneDoesntCallSuperClone")
    private DriveOptions copy() {
        try {
            DriveOptions options = new DriveOptions();
            options.useCache = this.useCache;
            options.keepScreenOn = this.keepScreenOn;
            options.intervalMs = this.intervalMs;
            options.offline = this.offline;
            options.debugMode = this.debugMode;
            options.timeoutMs = this.timeoutMs;
            options.reportEnabled = this.reportEnabled;
            options.avoidTolls = this.avoidTolls;
            options.radiusMeters = this.radiusMeters;
            options.distanceThreshold = this.distanceThreshold;
            options.autoRestart = this.autoRestart;
            options.strategy = this.strategy;
            options.retryCount = this.retryCount;
            options.useSensor = this.useSensor;
            options.priority = this.priority;
            options.lowPower = this.lowPower;
            options.cacheFirst = this.cacheFirst;
            options.passengerSelectRouteEnabled = this.passengerSelectRouteEnabled;
            options.waitingMode = this.waitingMode;
            options.autoZoomToSpanEnable = this.autoZoomToSpanEnable;
            options.forceZoomToSpan = this.forceZoomToSpan;
            options.userLocationVisible = this.userLocationVisible;
            options.drawPassedTrace = this.drawPassedTrace;
            options.routeOverlayStyle = this.routeOverlayStyle;
            options.multipleRouteNaviMode = this.multipleRouteNaviMode;
            // The weights get their own copy, so changing the clone's margins leaves this instance
            // unchanged.
            options.weights = this.weights != null ? this.weights.copy() : null;
            return options;
        } catch (Throwable tr) {
            // A failure while copying returns an instance with every default instead of throwing,
            // so the result then carries none of this instance's settings.
            return new DriveOptions();
        }
    }

    /**
     * 是否启用缓存，默认不启用
     */
    public final DriveOptions setUseCache(final boolean enable) {
        this.useCache = enable;
        return this;
    }

    /**
     * 是否自动重启，默认开启
     *
     * @param autoRestart true 启用；false 不启用
     */
    public final DriveOptions setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
        return this;
    }

    /**
     * 打开关闭上报，默认打开
     *
     * @param enabled true 打开，false 关闭
     */
    public final DriveOptions setReportEnabled(final boolean enabled) {
        this.reportEnabled = enabled;
        return this;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Never throws, despite the declared exception, because copy catches every failure itself.
        return copy();
    }

    /**
     * 是否启用调试模式，默认不启用
     */
    public final DriveOptions setDebugMode(final boolean enable) {
        this.debugMode = enable;
        return this;
    }

    /**
     * 超时时长，以ms为单位
     */
    public final int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public final boolean equals(final Object o) {
        // Fields are checked in a fixed chain and the first difference returns false; every field
        // of the class takes part, which keeps this in step with hashCode.
        if (o == null) {
            return false;
        } else if (!(o instanceof DriveOptions)) {
            return false;
        } else {
            DriveOptions other = (DriveOptions) o;
            if (this.useCache != other.useCache) {
                return false;
            } else if (this.keepScreenOn != other.keepScreenOn) {
                return false;
            } else if (this.offline != other.offline) {
                return false;
            } else if (this.debugMode != other.debugMode) {
                return false;
            } else if (this.autoRestart != other.autoRestart) {
                return false;
            } else if (this.reportEnabled != other.reportEnabled) {
                return false;
            } else if (this.avoidTolls != other.avoidTolls) {
                return false;
            } else if (this.intervalMs != other.intervalMs) {
                return false;
            } else if (this.radiusMeters != other.radiusMeters) {
                return false;
            } else if (this.distanceThreshold != other.distanceThreshold) {
                return false;
            } else if (this.timeoutMs != other.timeoutMs) {
                return false;
            } else if (this.strategy != other.strategy) {
                return false;
            } else if (this.retryCount != other.retryCount) {
                return false;
            } else if (this.lowPower != other.lowPower || this.useSensor != other.useSensor) {
                return false;
            } else if (this.cacheFirst != other.cacheFirst
                    || this.passengerSelectRouteEnabled != other.passengerSelectRouteEnabled
                    || this.waitingMode != other.waitingMode
                    || this.autoZoomToSpanEnable != other.autoZoomToSpanEnable
                    || this.forceZoomToSpan != other.forceZoomToSpan
                    || this.userLocationVisible != other.userLocationVisible
                    || this.drawPassedTrace != other.drawPassedTrace
                    || this.routeOverlayStyle != other.routeOverlayStyle
                    || this.multipleRouteNaviMode != other.multipleRouteNaviMode) {
                return false;
            } else {
                // When this side has weights, DriveWeights.equals returns false for a null on the
                // other side; when only the other side has weights, the next branch returns false.
                // Calling getMargin on one instance therefore makes it unequal to an otherwise
                // identical instance whose weights were never created.
                if (this.weights != null && !this.weights.equals(other.weights)) {
                    return false;
                } else if (this.weights == null && other.weights != null) {
                    return false;
                } else {
                    return this.priority == other.priority;
                }
            }
        }
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields equals compares, weights included, so equal instances always
        // give equal hashes.
        return java.util.Objects.hash(weights, useCache, autoRestart, reportEnabled, debugMode, timeoutMs,
                radiusMeters, retryCount, intervalMs, keepScreenOn, useSensor, avoidTolls, strategy, offline,
                priority, distanceThreshold, lowPower, cacheFirst, passengerSelectRouteEnabled, waitingMode,
                autoZoomToSpanEnable, forceZoomToSpan, userLocationVisible, drawPassedTrace, routeOverlayStyle,
                multipleRouteNaviMode);
    }

    /**
     * 半径，单位：米
     */
    public final int getPassedDestinationDistance() {
        // Returns the same radius that setRadiusMeters clamps, under a different name.
        return radiusMeters;
    }

    /**
     * 设置半径
     *
     * @param meters 单位：米（最大不超过1000米，最小不小于50米）
     */
    public final DriveOptions setRadiusMeters(final int meters) {
        // Clamped to 50..1000: 20 gives 50, 5000 gives 1000, 300 stays 300.
        this.radiusMeters = Math.max(50, Math.min(meters, 1000));
        return this;
    }

    /**
     * 获取重试次数
     */
    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * 设置重试次数
     *
     * @param retryCount 重试次数，默认10次
     */
    public final DriveOptions setRetryCount(final int retryCount) {
        // Stored as given; zero or negative counts are not rejected here.
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 获取边距（四个等级权重依次为左、右、上、下），为空时创建默认值
     */
    public final DriveWeights getMargin() {
        // Creating the weights here means a read changes this object. Afterwards it no longer
        // equals a copy taken before the call, and edits to the returned object change these
        // options directly.
        if (this.weights == null) {
            this.weights = new DriveWeights();
        }
        return this.weights;
    }

    public final int getUploadInterval() {
        return this.intervalMs;
    }

    public final boolean isKeepScreenOn() {
        return this.keepScreenOn;
    }

    public final boolean isUseSensor() {
        return this.useSensor;
    }

    public final boolean isAvoidTolls() {
        return avoidTolls;
    }

    public final boolean isOffline() {
        return offline;
    }

    public final int getPriority() {
        return priority;
    }

    public final boolean isLowPower() {
        return lowPower;
    }

    public final float getWayPointDistanceThreshold() {
        return distanceThreshold;
    }

    public final boolean isUseCache() {
        return useCache;
    }

    public final boolean isAutoRestart() {
        return autoRestart;
    }

    public final boolean isReportEnabled() {
        return reportEnabled;
    }

    public final boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 设置屏幕常亮
     *
     * @param keepScreenOn true 常亮
     * @return 当前对象
     */
    public final DriveOptions setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        return this;
    }

    /**
     * 设置是否使用传感器
     *
     * @param useSensor true 使用
     * @return 当前对象
     */
    public final DriveOptions setUseSensor(boolean useSensor) {
        this.useSensor = useSensor;
        return this;
    }

    /**
     * 规避收费
     * @param avoidTolls true 规避收费
     * @return 当前对象
     */
    public final DriveOptions setAvoidTolls(boolean avoidTolls) {
        this.avoidTolls = avoidTolls;
        return this;
    }

    /**
     * 设置是否低功耗模式
     * @param lowPower true 启用
     * @return  对象本身
     */
    public final DriveOptions setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
        return this;
    }

    /**
     * 设置超时时间，最小3000ms
     *
     * @param timeoutMs 超时时间
     * @return 当前对象
     */
    public final DriveOptions setTimeoutMs(int timeoutMs) {
        // Only a lower bound is applied: 1000 becomes 3000, and large values pass through
        // unchanged.
        this.timeoutMs = Math.max(3000, timeoutMs);
        return this;
    }

    /**
     * 设置intervalMs
     *
     * @param interval 默认10000
     * @return 当前对象
     */
    public final DriveOptions setIntervalMs(int interval) {
        this.intervalMs = interval;
        return this;
    }

    /**
     * 设置优先级
     * @return 当前对象
     */
    public final DriveOptions setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * 设置四个等级的权重
     * @return 当前对象
     */
    public final DriveOptions setWeights(int levelOneWeight, int levelTwoWeight, int levelThreeWeight,
            int levelFourWeight) {
        // Existing weights are reused, so a DriveWeights returned earlier by getMargin sees these
        // new values. The four arguments go, in order, to levels one to four.
        if (null == this.weights) {
            this.weights = new DriveWeights();
        }
        this.weights.setLevelOneWeight(levelOneWeight);
        this.weights.setLevelTwoWeight(levelTwoWeight);
        this.weights.setLevelThreeWeight(levelThreeWeight);
        this.weights.setLevelFourWeight(levelFourWeight);
        return this;
    }

    /**
     * 设置离线模式
     * @param offline true use offline
     * @return 当前DriveOptions
     */
    public final DriveOptions setOffline(final boolean offline) {
        this.offline = offline;
        return this;
    }

    /**
     * 设置距离阈值，限制在50到1000之间
     */
    public final DriveOptions setDistanceThreshold(float distance) {
        // For example, 30.5 becomes 50 and 1200 becomes 1000; values inside the range, such as
        // 120.5, keep their fraction.
        if (distance < 50) {
            distance = 50;
        }
        if (distance > 1000) {
            distance = 1000;
        }
        this.distanceThreshold = distance;
        return this;
    }

    public final boolean isCacheFirst() {
        return cacheFirst;
    }

    /**
     * 设置是否为网约车模式，默认开启
     */
    public final DriveOptions setCacheFirst(boolean cacheFirst) {
        this.cacheFirst = cacheFirst;
        return this;
    }

    public final boolean isPassengerSelectRouteEnabled() {
        return passengerSelectRouteEnabled;
    }

    /**
     * 设置是否允许乘客选路，默认不允许
     */
    public final DriveOptions setPassengerSelectRouteEnabled(boolean enabled) {
        this.passengerSelectRouteEnabled = enabled;
        return this;
    }

    public final int getWaitingMode() {
        return waitingMode;
    }

    /**
     * 设置等客模式：0 保留接驾路线（默认），1 显示送驾路线，2 停止导航并清除路线
     */
    public final DriveOptions setWaitingMode(int waitingMode) {
        // Stored without checking it against the three modes listed on the field; any other number
        // passes through.
        this.waitingMode = waitingMode;
        return this;
    }

    public final boolean isAutoZoomToSpanEnable() {
        return autoZoomToSpanEnable;
    }

    public final DriveOptions setAutoZoomToSpanEnable(boolean enable) {
        this.autoZoomToSpanEnable = enable;
        return this;
    }

    public final boolean isForceZoomToSpan() {
        return forceZoomToSpan;
    }

    public final DriveOptions setForceZoomToSpan(boolean force) {
        this.forceZoomToSpan = force;
        return this;
    }

    public final boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    public final DriveOptions setUserLocationVisible(boolean visible) {
        this.userLocationVisible = visible;
        return this;
    }

    public final boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    public final DriveOptions setDrawPassedTrace(boolean draw) {
        this.drawPassedTrace = draw;
        return this;
    }

    public final int getRouteOverlayStyle() {
        return routeOverlayStyle;
    }

    public final DriveOptions setRouteOverlayStyle(int style) {
        this.routeOverlayStyle = style;
        return this;
    }

    public final boolean isMultipleRouteNaviMode() {
        return multipleRouteNaviMode;
    }

    public final DriveOptions setMultipleRouteNaviMode(boolean enable) {
        this.multipleRouteNaviMode = enable;
        return this;
    }
}
