package com.obretor.notify;

/**
 * TODO helper
 */
public class PushConfig {
    public String content;
    public String title;
    public String ticker;
    public String imageUrl;
    public int icon;
    public boolean sound;
    public boolean vibrate;
    public boolean autoCancel;
    public boolean ongoing;
    public String tag;
    public String downloadUrl;
    public boolean isDownload;

    public void parse(String json) {
        throw new UnsupportedOperationException("TODO helper");
    }

    public String describe() {
        throw new UnsupportedOperationException("TODO helper");
    }

    public String toJson() {
        throw new UnsupportedOperationException("TODO helper");
    }
}
