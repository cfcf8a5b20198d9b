package com.obretor.push;

import android.content.Context;
import android.content.Intent;

import com.obretor.notify.PushHelper;
import com.obretor.plugin.IMediateService;
import com.obretor.util.CommonUtils;
import com.obretor.util.MediatorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * PushSDK中转Service
 */
public class MediateServiceImpl implements IMediateService {

    private List<IntentHandler> handlers = new ArrayList<IntentHandler>();

    public MediateServiceImpl() {
        handlers.add(MediatorFactory.create());
    }

    // 推送逻辑处理入口
    public void onHandleIntent(Context context, Intent intent) {
        if (intent != null) {
            try {
                for (IntentHandler handler : handlers) {
                    if (handler.handle(context, intent)) {
                        return;
                    }
                }
                CommonUtils.handleUnhandled(context);
            } catch (Exception e) {
                PushHelper.logCrash(e);
            }
        }
    }

}
