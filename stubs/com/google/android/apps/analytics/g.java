/*
 * Stand-in for the analytics tracker that the app calls (the library is not served here).
 * It keeps page views and events in memory and "dispatches" them by handing them off the queue;
 * nothing goes over the network.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;

public final class g {
    private static g instance;

    private final ArrayList<String> queued = new ArrayList<String>();
    private String accountId;

    /** The shared tracker. */
    public static synchronized g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** Starts a session for the account. */
    public synchronized void a(String accountId, Context context) {
        this.accountId = accountId;
    }

    /** Queues a page view. */
    public synchronized void a(String page) {
        queued.add(accountId + " page " + page);
    }

    /** Queues an event. */
    public synchronized void a(String category, String action, String label) {
        queued.add(accountId + " event " + category + "/" + action + "/" + label);
    }

    /** Dispatches the queued hits; gives how many went out. */
    public synchronized int b() {
        int sent = queued.size();
        queued.clear();
        return sent;
    }

    /** Ends the session. */
    public synchronized void d() {
        accountId = null;
    }
}
