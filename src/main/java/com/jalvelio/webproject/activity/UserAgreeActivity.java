/*
 * Shows a welcome line and a user-agreement dialog, then handles two topics from the app's message
 * bus. On "userAgree" it saves consent, sets the location client's privacy consent, creates a
 * notification channel, runs the app starter and opens MainActivity. On "userNotAgree" it saves
 * the refusal. Either choice finishes this activity.
 */
package com.jalvelio.webproject.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.LocationClient;
import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.webproject.MainActivity;
import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.dialog.BaseDialog;
import com.jalvelio.webproject.dialog.UserAgreeDialog;
import com.jalvelio.webproject.util.AppMessageBus;
import com.jalvelio.webproject.util.AppStarter;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.xfd365.nongshop.R;

public class UserAgreeActivity extends AppCompatActivity {
    @BindView(R.id.textView)
    TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agree);
        ButterKnife.bind(this);
        // The welcome text is a fixed escaped prefix followed by the app_name string resource.
        TextView textView = this.textView;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\u6b22\u8fce\u4f7f\u7528");
        stringBuilder.append(getString(R.string.app_name));
        textView.setText(stringBuilder.toString());
        BaseDialog dialog = new UserAgreeDialog(this);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        dialog.dialogFragment.show(supportFragmentManager, "user");
        // onAgree and notAgree are reached only through their TopicHandler names, after this
        // activity is bound to AppMessageBus.defaultBus.
        LifeCycleBinder.bind(AppMessageBus.defaultBus, this);
    }

    @TopicHandler(name = "userAgree")
    public void onAgree() {
        // The IS_USER_AGREE flag is written before any startup step, so it is kept even if a later
        // step throws.
        PrefsUtil.put(this, "IS_USER_AGREE", true);
        LocationClient.setAgreePrivacy(true);
        WebApplication.instance.createNotificationChannel();
        AppStarter.start(this);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so going back from MainActivity does not return to the
        // agreement.
        finish();
    }

    @TopicHandler(name = "userNotAgree")
    public void notAgree() {
        PrefsUtil.put(this, "IS_USER_AGREE", false);
        finish();
    }
}
