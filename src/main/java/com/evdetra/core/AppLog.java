/*
 * Funnels static and instance logging calls into one MultiLogger held by an eagerly created
 * singleton, so every caller shares its level and attached context.
 */
package com.evdetra.core;

import android.content.Context;

import com.evdetra.core.log.Logger;
import com.evdetra.core.log.MultiLogger;

/**
 * Static entry point of the app's logging; every call goes to one shared MultiLogger.
 */
public final class AppLog {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppLog instance = new AppLog();

    private final Logger logger = new MultiLogger();

    public static AppLog getInstance() {
        return instance;
    }

    public static void log(String message) {
        instance.logger.log(message);
    }

    public static void logWithClass(String message, Class<?> caller) {
        instance.logger.logWithClass(message, caller);
    }

    public static void logWithObject(String message, Object instanceObj) {
        instance.logger.logWithObject(message, instanceObj);
    }

    public void init() {
        // Resets the shared logger's level, which affects all static log calls too.
        logger.resetLevel();
    }

    public void attach(Context context) {
        logger.attach(context);
    }

    public void report(Exception e) {
        logger.logException(e);
    }

    /**
     * Same effect as report: both hand the exception to logException.
     */
    public void logError(Exception e) {
        logger.logException(e);
    }
}
