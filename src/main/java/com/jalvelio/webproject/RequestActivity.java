/*
 * Gives other code an Activity it can use to start requests and get their results back. start
 * stores two callbacks in static fields that every instance shares, then launches this screen.
 * onCreate hands the new screen to the create callback. onActivityResult passes the request code
 * to the result callback and then clears both callbacks.
 */
package com.jalvelio.webproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdetra.core.AppLog;
import com.xfd365.nongshop.R;

import java.io.Serializable;

public class RequestActivity extends AppCompatActivity {
    /**
     * Static, so a later start call replaces the callbacks of any screen still open.
     */
    private static CreateCallback createCallback;
    private static ResultCallback resultCallback;

    public static void start(Context context, CreateCallback callback, ResultCallback result) {

        Intent starter = new Intent(context, RequestActivity.class);
        RequestActivity.createCallback = callback;
        RequestActivity.resultCallback = result;
        // NEW_TASK lets start be called with a context that is not an Activity.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCallback != null) {
            // Only the request code reaches the callback; the result code and data are dropped.
            resultCallback.onResult(RequestActivity.this, requestCode);
        }
        // After this clears, a second result on the same screen reaches no callback.
        createCallback = null;
        resultCallback = null;
        AppLog.log("result..null...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request);
        if (createCallback != null) {
            createCallback.onCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared even on recreation, so a recreated screen skips onCreated.
        createCallback = null;
        // A screen recreated for a configuration change still gets the result.
        if (!isChangingConfigurations()) {
            resultCallback = null;
        }
    }

    public interface ResultCallback extends Serializable {
        void onResult(Activity activity, int requestCode);
    }

    public interface CreateCallback extends Serializable {
        void onCreated(Activity activity);
    }
}
