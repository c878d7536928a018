/*
 * Contract for logging text, exceptions and messages tagged by a caller class or object, with
 * hooks to attach a Context and reset the level.
 */
package com.evdetra.core.log;

import android.content.Context;

public abstract interface Logger
{
	public abstract void logException(Exception e);
	
	public abstract void logWithObject(String message, Object instance);
	
	public abstract void logWithClass(String message, Class<?> caller);

	public abstract void log(String message);

	public abstract void attach(Context context);

    public abstract void resetLevel();
}
