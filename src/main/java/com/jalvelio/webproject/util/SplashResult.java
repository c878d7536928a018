/*
 * Mutable holder for a splash outcome: a type code, a resource id and a file. toString lists all
 * three.
 */
package com.jalvelio.webproject.util;

import java.io.File;

public final class SplashResult {

    public int resultType;
    public int resId;
    public File file;

    @Override
    public String toString() {
        return "SplashResult{" +
                "resultType=" + resultType +
                ", resId=" + resId +
                ", file=" + file +
                '}';
    }
}
