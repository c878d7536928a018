/*
 * Background step of the automatic update check: it waits two seconds, then fetches update info
 * through UpdateChecker.fetchUpdateInfo and sets it as the chain's result, marked as not coming
 * from the menu.
 */
package com.jalvelio.webproject.util;

import android.content.Context;

import com.jalvelio.webproject.model.UpdateInfo;
import com.evdetra.task.AsyncTask2;

import java.util.HashMap;

final class AutoCheckTask extends AsyncTask2 {
    final UpdateChecker checker;
    final Context context;

    AutoCheckTask(UpdateChecker updateChecker, Context context) {
        this.checker = updateChecker;
        this.context = context;
    }

    @Override
    public void process(HashMap<String, Object> params) {
        // auto
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        UpdateInfo updateInfo = UpdateChecker.fetchUpdateInfo(context);
        // A null fetch leaves success and result unset, so UpdateChecker's callback stops at its
        // success or null-result check.
        if (updateInfo != null) {
            updateInfo.setFromMenu(false);
            setSuccess(true);
            setResult(updateInfo);
        }
    }
}
