/*
 * Background step of the update check started from the menu: it waits one second, then fetches
 * update info through UpdateChecker.fetchUpdateInfo and sets it as the chain's result, marked as
 * coming from the menu.
 */
package com.jalvelio.webproject.util;

import android.content.Context;

import com.jalvelio.webproject.model.UpdateInfo;
import com.evdetra.task.AsyncTask2;

import java.util.HashMap;

final class MenuCheckTask extends AsyncTask2 {

    final UpdateChecker checker;
    final Context context;
    MenuCheckTask(UpdateChecker updateChecker, Context context) {
        this.checker = updateChecker;
        this.context = context;
    }

    @Override
    public void process(HashMap<String, Object> params) {
        // not auto
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UpdateInfo updateInfo = UpdateChecker.fetchUpdateInfo(context);
        // A null fetch leaves the result unset. The callback then only clears the isChecking flag,
        // so a later menu check can run.
        if (updateInfo != null) {
            updateInfo.setFromMenu(true);
            setSuccess(true);
            setResult(updateInfo);
        }
    }
}
