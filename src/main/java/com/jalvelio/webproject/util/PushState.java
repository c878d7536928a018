/*
 * Process-wide flag holder; the single instance is created eagerly and never replaced.
 */
package com.jalvelio.webproject.util;

/**
 * 推送状态：收到新消息后置位，页面取走后复位
 */
public final class PushState {
    private static final PushState instance = new PushState();
    public boolean hasNewMsg;

    public static PushState getInstance() {
        return instance;
    }
}
