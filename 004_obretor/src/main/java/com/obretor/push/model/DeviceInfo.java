/*
 * Collects device, app and location details plus a list of action entries into one object, and
 * maps it to and from a JSON object with two-letter keys. The location is nested as a LocationInfo
 * object under "lt". Decoding reads the device id and timestamp in a separate try from the rest,
 * so a failure on those two does not stop the optional fields from being read.
 */
package com.obretor.push.model;

import java.util.ArrayList;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

/**
 * 手机信息
 */
public final class DeviceInfo extends HostEntry {

    public ArrayList<HostEntry> actions;
    /**
     * 显示的类型
     */
    public Integer showType;
    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * 版本号
     */
    public String appVersion;
    /**
     * 平台的版本号
     */
    public String platformVersion;
    /**
     * 机型
     */
    public String phoneModel;
    /**
     * 品牌
     */
    public String phoneBrand;
    /**
     * 国家
     */
    public String country;
    /**
     * 请求类型
     */
    public Integer requestType;
    /**
     * 服务版本
     */
    public Integer sdkVersion;
    /**
     * 厂商（android）
     */
    public String manufacturer;
    /**
     * 时间戳
     */
    public long timestamp;
    /**
     * 应用类型
     */
    public Integer appType;
    /**
     * 经度
     */
    public Double longitude;
    /**
     * 纬度
     */
    public Double latitude;
    /**
     * 地理位置
     */
    public LocationInfo location;

    /*
     * 安装来源
     */
    public Integer installType;

    /**
     * 辅助功能开启情况
     */
    public Integer autoEnable;

    /**
     * 离线时间
     */
    public Long offlineTime;

    /**
     * 应用的安装时间
     */
    public Long firstTime;

    @Override
    protected final JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            // deviceId and timestamp are written with put, while the remaining fields use putOpt,
            // which leaves a key out when its value is null.
            root.put("dd", deviceId);
            root.put("tk", timestamp);
            root.put("al", JsonUtils.entriesToJson(actions));
            root.putOpt("sh", showType);
            root.putOpt("av", appVersion);
            root.putOpt("pv", platformVersion);
            root.putOpt("pm", phoneModel);
            root.putOpt("pb", phoneBrand);
            root.putOpt("co", country);
            root.putOpt("rt", requestType);
            root.putOpt("sv", sdkVersion);
            root.putOpt("mn", manufacturer);
            root.putOpt("at", appType);
            root.putOpt("lo", longitude);
            root.putOpt("la", latitude);
            // Without this check a null location would throw a NullPointerException; the catch
            // would swallow it, and the fields written after it would be lost.
            if (location != null) {
                root.putOpt("lt", location.toJson());
            }
            root.putOpt("ou", offlineTime);
            root.putOpt("ik", installType);
            root.putOpt("ae", autoEnable);
            root.putOpt("ft", firstTime);

        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    @Override
    protected final void fromJson(JSONObject root) {
        try {
            deviceId = root.getString("dd");
            timestamp = root.getLong("tk");
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        try {
            actions = readEntries(root);
            // showType, offlineTime and firstTime are assigned only when their key exists, so on a
            // reused object they keep any earlier value instead of becoming null.
            if (root.has("sh")) {
                showType = root.optInt("sh");
            }
            appVersion = root.optString("av");
            platformVersion = root.optString("pv");
            phoneModel = root.optString("pm");
            phoneBrand = root.optString("pb");
            country = root.optString("co");
            // A value under these keys that is not an Integer makes the cast throw
            // ClassCastException, which skips every assignment after it in this block.
            requestType = (Integer) root.opt("rt");
            sdkVersion = (Integer) root.opt("sv");
            manufacturer = root.optString("mn");
            appType = (Integer) root.opt("at");

            // has() keeps absent coordinates as null; optDouble alone would return NaN for a
            // missing key.
            longitude = root.has("lo") ? root.optDouble("lo") : null;
            latitude = root.has("la") ? root.optDouble("la") : null;

            JSONObject jsonObject = root.optJSONObject("lt");
            // A new LocationInfo is parsed on each call, and location is cleared when "lt" is
            // missing or is not an object.
            if (jsonObject != null) {
                location = new LocationInfo();
                location.fromJson(jsonObject);
            } else {
                location = null;
            }
            if (root.has("ou")) {
                offlineTime = root.optLong("ou");
            }
            installType = (Integer) root.opt("ik");
            autoEnable = (Integer) root.opt("ae");

            if (root.has("ft")) {
                firstTime = root.optLong("ft");
            }

        } catch (Exception e) {
            PushHelper.logException(e);
        }

    }
}
