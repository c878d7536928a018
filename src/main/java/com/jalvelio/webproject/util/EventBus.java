/*
 * Holds the two process-wide buses as constants. One AnnotatedMessageCenter is created here and
 * shared under three names, and MessageCenter.instance is shared under two. Named topics go to the
 * first, and numeric ids such as 101 go to the second.
 */
package com.jalvelio.webproject.util;

import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;
import com.evdetra.ztool.message.MessageCenter;

/**
 * The app's buses: instance, center and bus are one topic bus; sender and messageCenter are the
 * id bus.
 */
public final class EventBus {
    public static final AnnotatedMessageCenter instance = new AnnotatedMessageCenter();
    public static final AnnotatedMessageCenter center = instance;
    public static final AnnotatedMessageCenter bus = instance;

    public static final MessageCenter sender = MessageCenter.instance;
    public static final MessageCenter messageCenter = MessageCenter.instance;
}
