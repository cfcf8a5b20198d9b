package com.obretor.push;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obretor.notify.PushHelper;
import com.obretor.plugin.IPushReceiver;
import com.obretor.push.model.HostEntry;
import com.obretor.util.CommonUtils;

import java.util.Collections;
import java.util.List;

public class PushReceiverImpl implements IPushReceiver {

    private String hostResult;

    public void onReceive(Context context, Intent intent) {
        try {
            BadgeManager.initialize(context);
            HostManager.initialize(context);

            String action = intent.getAction();
            PushHelper.log("obretor_receiver", "Receiver received action: " + action);
            if (action == null)
                return;

            hostResult = null;

            PushHelper.onReceive(context, intent);

            if (action.equals("com.obretor.action.BROADCAST")) {
                String payload = intent.getStringExtra("com.obretor.PAYLOAD");
                if (payload != null) {
                    PayloadBuilder builder = new PayloadBuilder();
                    builder.parse(payload);

                    if (!TextUtils.isEmpty(builder.action)) {
                        PushHelper.log("obretor_receiver", "Receiver received intent: " + builder.describe()
                                + " Current package: " + context.getPackageName());

                        hostResult = PushRouter.route(context, builder);
                    }
                }
            } else if (action.equals("com.obretor.action.STAT_ALARM")) {
                PushService.dispatch(context, "log_statistics");
            } else if (action.equals("com.obretor.action.WAKEUP_ALARM")) {
                PushService.dispatchTo(context, "wake_up_alarm", null);
            } else if (action.equals("com.obretor.action.RETRY_CONNECT_ALARM")) {
                PushService.dispatchTo(context, "retry_connect", null);
            } else if (action.equals("com.obretor.action.KILL_ALARM")) {
                PushService.dispatchTo(context, "restart_service", null);
            } else if (action.equals("com.obretor.action.CONFIGURE")) {
                String config = intent.getStringExtra("configure");
                PushHelper.log("obretor_receiver", "config is: " + config);
                if (config != null) {
                    PushCommand cmd = new PushCommand();
                    cmd.parse(config);
                    cmd.execute();

                    PushHelper.log("obretor_receiver", "Cmd is: " + cmd.command + " Param is: " + cmd.param);

                    if ("send_stat".equals(cmd.command) && isCurrentHost(context.getPackageName())) {
                        PushService.dispatch(context, "log_statistics");
                    }
                }
            } else if (action.equals("com.obretor.action.PICKUP")) {
                if (isCurrentHost(context.getPackageName())) {
                    PushService.dispatch(context, "start");
                }
            } else if (action.equals("com.obretor.action.BRINGUP_ALARM")) {
                PushHelper.log("obretor_receiver", "daemon receiver receive alarm, bring up host");
                PushService.dispatchTo(context, "bring_up_alarm", null);
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                PushService.dispatch(context, "start");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isCurrentHost(context.getPackageName())) {
                    if (CommonUtils.isOffline(context)) {
                        PushService.dispatchTo(context, "suspend_worker", null);
                    } else {
                        PushService.dispatchTo(context, "resume_worker", null);
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                boolean isUpgrade = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                String packageName;

                if (intent.getData() == null) {
                    packageName = intent.getDataString();
                } else {
                    Uri packageUri = intent.getData();

                    packageName = packageUri.getSchemeSpecificPart();
                }

                boolean bIsCurrentHost = isCurrentHost(packageName);
                // 判断是升级还是卸载 
                if (!isUpgrade && isCurrentHost(context.getPackageName())) {
                	HostRecord record = BadgeManager.findRecord(packageName);
                	if (record == null)
                	    return;

                	PayloadBuilder pb = new PayloadBuilder();
                	pb.action = "unregister";
                	pb.packageName = context.getPackageName();
                	pb.target = packageName;

                	PushService.unregister(context, pb);

                	try {
                	    MessageStore.getInstance().removeMessages(record.hostKey);
                	} catch (Exception e) {
                	    PushHelper.logFatalError("Cannot access message storage!");
                	}
                }
                // 当前host被移除时，选出新的host
                if (bIsCurrentHost) {
                    String host = findHost(packageName);
                    if (host != null) {
                        BadgeManager.setCurrentHost(host);

                        PayloadBuilder pb = new PayloadBuilder();
                        pb.action = "relocate_service";
                        if (!isUpgrade) pb.target = packageName;
                        pb.packageName = context.getPackageName();

                        CommonUtils.notifyRelocation(context, host);

                        PushService.dispatchPayload(context, pb, host);
                    }
                }

                if (packageName.equals(context.getPackageName())) {
                    PushHelper.clearNotifications(context);
                }

                if (HostManager.isHostPackage(packageName)) {
                    // 再次拉起服务
                    PushService.dispatchTo(context, "start_host", context.getPackageName());
                }
            } else {
                PushHelper.log("obretor_receiver", "Received unknown action:" + action);
            }
        } catch (Exception e) {
            PushHelper.logCrash(e);
        }
    }

    private static boolean isCurrentHost(String name) {
        return (BadgeManager.getCurrentHost() != null) && BadgeManager.getCurrentHost().equals(name);
    }

    private String findHost(String removedHost) {
        String host = null;

        List<HostEntry> list = BadgeManager.getHostList();
        if (list != null) {

            Collections.sort(list, new HostComparator(this));
            int highestPriority = 0;

            for (HostEntry entry : list) {
                try {
                    HostRecord record = (HostRecord) entry;
                    if (record.packageName.equals(removedHost)) {
                        continue;
                    }

                    // 移除已不存在的host
                    if (!CommonUtils.isPackageInstalled(BadgeManager.getContext(), record.packageName)) {
                        BadgeManager.removeHost(record.packageName);
                        continue;
                    }

                    if (record.priority > highestPriority) {
                    	highestPriority = record.priority;
                    	host = record.packageName;
                    }
                } catch (Exception e) {
                    PushHelper.logCrash(e);
                }
            }

            PushHelper.log("obretor_receiver", "found host: " + host);
        }

        return host;
    }

    public String getResult() {
        return hostResult;
    }

}
