/*
 * Holds per-application settings, all of them nullable, and converts them to and from a JSON
 * object with two-letter keys. CampaignConfig builds one of these for each entry of its "al" array
 * through AppInfoFactory.
 */
package com.obretor.push.model;

import com.obretor.notify.PushHelper;
import org.json.JSONObject;

public final class AppInfo extends HostEntry {
	
    private Integer      adId;

    /**
     * 此应用的包名
     */
    private String packageName;
    
    /* 
     * 免打扰
     */
    private Integer     doNotDisturb;
    
    private Integer amStart;
    
    /*
     * 区号
     */
    private Integer       areaCode;
    
    /*
     * 最小间隔 / 最大间隔
     */
    private Integer       minInterval;
    private Integer       maxInterval;

    /**
     * 将相关信息转换为JSONObject;
     */
    @Override
    protected final JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            // putOpt skips a key whose value is null, so unset fields are left out of the output
            // rather than written as JSON null.
            root.putOpt("ad", adId);
            root.putOpt("pn", packageName);
            root.putOpt("do", doNotDisturb);
            root.putOpt("am", amStart);
            root.putOpt("ar", areaCode);
            root.putOpt("mi", minInterval);
            root.putOpt("ma", maxInterval);
        } catch (Exception e) {
            PushHelper.logException(e);
        }
        return root;
    }

    /**
     * 获取到的数据格式转换为AppInfo对象要求的数据;
     */
    @Override
    protected final void fromJson(JSONObject root) {
        try {
            // Each Integer field takes whatever opt returns, which is null when the key is absent;
            // a value that is not an Integer makes the cast throw ClassCastException, which ends
            // the block and leaves the following fields untouched.
            adId = (Integer) root.opt("ad");
            packageName = root.optString("pn");
            doNotDisturb = (Integer) root.opt("do");
            amStart = (Integer) root.opt("am");
            areaCode = (Integer) root.opt("ar");
            minInterval = (Integer) root.opt("mi");
            maxInterval = (Integer) root.opt("ma");
        } catch (Exception e) {
            PushHelper.logException(e);
        }
    }
}
