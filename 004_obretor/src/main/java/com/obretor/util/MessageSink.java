/*
 * Takes one CampaignConfig per call and returns nothing.
 */
package com.obretor.util;

import com.obretor.push.model.CampaignConfig;

public interface MessageSink {
    void accept(CampaignConfig campaign);
}
