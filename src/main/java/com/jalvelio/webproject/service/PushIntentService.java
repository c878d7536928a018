/*
 * Receives the push SDK's callbacks. It keeps no state of its own: it writes the client id to
 * prefs, sets the shared flag and sends an id on the id bus.
 */
package com.jalvelio.webproject.service;

import android.content.Context;

import com.evdetra.core.prefs.PrefsUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.PushState;

/**
 * 个推回调：clientId 存入 KEY_PUSH_CID 供页面 cid() 读取；收到透传消息置 PushState.hasNewMsg 并发 101，页面收到 onNewMsg
 */
public class PushIntentService extends GTIntentService {
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Each new client id overwrites the stored one.
        PrefsUtil.putString(context, "KEY_PUSH_CID", clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Set before the send, so a listener on 101 already sees the flag.
        PushState.getInstance().hasNewMsg = true;
        // No payload is passed; the message data stays here.
        EventBus.sender.send(101, null);
    }
}
