/*
 * Unchecked exception whose message is a fixed tag followed by the rejected state name.
 */
package com.evdetra.ztool.util.update.error;

public final class UpdateStateException extends RuntimeException {
    public UpdateStateException(String message) {
        super("UpdateErrorHasNotState:"+message);
    }
}
