/*
 * Alias only: defaultBus is the same object as EventBus.instance, so both names reach the same
 * handlers.
 */
package com.jalvelio.webproject.util;

import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

/**
 * The topic bus under the name the consent screen uses; it is EventBus's instance.
 */
public final class AppMessageBus {
    public static final AnnotatedMessageCenter defaultBus = EventBus.instance;
}
