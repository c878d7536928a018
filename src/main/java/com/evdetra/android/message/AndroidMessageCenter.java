package com.evdetra.android.message;

import com.evdetra.ztool.d.messaging.MessageCenter;

/**
 * The topic message center under the name the Android lifecycle listeners use.
 */
public class AndroidMessageCenter extends MessageCenter {
}
