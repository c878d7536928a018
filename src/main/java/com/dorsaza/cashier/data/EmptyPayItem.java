/*
 * Placeholder payment entry with no icon, an empty name and a pay method that does nothing.
 */
package com.dorsaza.cashier.data;

import android.graphics.Bitmap;

public class EmptyPayItem implements PayEntry
{
    @Override
    public Bitmap getIcon()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void pay(String transData)
    {

    }
}
