/*
 * Supplies the fresh instance that JsonUtils.jsonToEntries fills for each JSON object element.
 */
package com.obretor.push.model;

/**
 * Makes one element of a JSON list.
 */
public interface ModelFactory {
    HostEntry create();
}
