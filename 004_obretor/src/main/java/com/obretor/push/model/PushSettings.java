/*
 * Holds per-application push settings (ad type, priority, package, channel, limits, tags and
 * timing values) and converts them to and from JSON with two-letter keys. adType is the only field
 * read with a throwing getter, and every other key is optional. sendTime and lastSeen are neither
 * written nor read by these two methods.
 */
package com.obretor.push.model;

import java.util.ArrayList;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

/**
 * 此对象用于判断应用是否需要推送;
 * 
 */
public class PushSettings extends HostEntry {

    /**
     * 广告显示的类型
     */
    public int adType;

    /**
     * 推送优先级
     */
    public int pushPriority;

    /**
     * 应用的包名
     */
    public String appPackage;

    /**
     * 渠道号
     */
    public String channel;
    
    /**
     * 常驻最大字节数
     */
    public Long maxBytes;
    
    /**
     * 常驻最大时间
     */
    public Long maxPeriod;

    /**
     * 标签
     */
    public ArrayList<Short> tags;

    /**
     * 最大允许消息显示的时间的
     */
    public Integer timeToLive;

    /**
     * 轮训时间
     */
    public Integer waitTime;

    /**
     * mtype类型展示频率
     */
    public Integer showTimes;

    /**
     * 通知栏单独控制通知栏
     */
    public Integer notifyTimes;
    
    /**
     * 消息到达时间
     */
    public Long sendTime;
    
    /**
     * 最后见过时间
     */
    public Long lastSeen;

    @Override
    protected JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("ad", adType);
            // pushPriority is a primitive int, so the boxed value is never null and putOpt always
            // writes it, even when it is 0.
            root.putOpt("pp", pushPriority);
            root.putOpt("ap", appPackage);
            root.putOpt("ch", channel);
            root.putOpt("mb", maxBytes);
            root.putOpt("mp", maxPeriod);
            root.putOpt("tg", JsonUtils.shortsToJson(tags));
            root.putOpt("tt", timeToLive);
            root.putOpt("wt", waitTime);
            root.putOpt("mt", showTimes);
            root.putOpt("nt", notifyTimes);            
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    @Override
    protected void fromJson(JSONObject root) {
        try {
            // adType is read first with getInt, so a missing "ad" throws and ends the block before
            // any optional field is read.
            adType = root.getInt("ad");
            // The explicit null default makes a missing package or channel null instead of the
            // empty string that optString returns by default.
            appPackage = root.optString("ap", null);
            channel = root.optString("ch", null);
            // A missing "pp" resets pushPriority to 0, while the boxed fields below become null
            // when their key is absent.
            pushPriority = root.has("pp") ? root.optInt("pp") : 0;
            maxBytes = root.has("mb") ? root.optLong("mb") : null;
            maxPeriod = root.has("mp") ? root.optLong("mp") : null;
            tags = JsonUtils.jsonToShorts(root.optJSONArray("tg"));
            timeToLive = root.has("tt") ? root.optInt("tt") : null;
            waitTime = root.has("wt") ? root.optInt("wt") : null;
            showTimes = root.has("mt") ? root.optInt("mt") : null;
            notifyTimes = root.has("nt") ? root.optInt("nt") : null;
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }
}
