/*
 * Compares by the right priority minus the left, so a sort puts higher priority first. For
 * example, compare(5, 2) gives 2 - 5 = -3, which places the 5 before the 2.
 */
package com.obretor.push;

import com.obretor.push.model.HostEntry;

import java.util.Comparator;

/**
 * Orders host records by priority, highest first.
 */
public class HostComparator implements Comparator<HostEntry> {

    public HostComparator(PushReceiverImpl receiver) {
    }

    @Override
    public int compare(HostEntry lhs, HostEntry rhs) {
        return ((HostRecord) rhs).priority - ((HostRecord) lhs).priority;
    }
}
