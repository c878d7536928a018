/*
 * Contract for one payment option: an icon and name to display, and a pay action that takes
 * transaction data.
 */
package com.dorsaza.cashier.data;

import android.graphics.Bitmap;

public interface PayEntry
{
    Bitmap getIcon();
    String getName();
    void pay(String transData);
}
