/*
 * Converts a model T to an encoded form O and back; either direction may throw CoreException.
 */
package com.dorsaza.upos.sdk.packet;

import com.dorsaza.upos.sdk.core.base.exception.CoreException;

public interface BasePackerInterface<T, O> {
    O pack(T t) throws CoreException;

    T unpack(O o) throws CoreException;
}
