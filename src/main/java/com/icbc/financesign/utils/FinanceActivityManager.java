/*
 * Keeps the SDK's live activities on one shared stack, in the order they were added.
 */
package com.icbc.financesign.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the SDK's live activities.
 */
public class FinanceActivityManager {
    private static FinanceActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private FinanceActivityManager() {
    }

    public static synchronized FinanceActivityManager getInstance() {
        if (instance == null) {
            instance = new FinanceActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivityFromStack(Activity activity) {
        // Removes only the first matching entry, so an activity added twice keeps one entry after
        // one removal; removing one never added does nothing.
        activityStack.remove(activity);
    }
}
