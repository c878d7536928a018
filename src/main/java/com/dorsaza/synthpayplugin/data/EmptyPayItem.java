/*
 * A placeholder pay entry with no icon, an empty name, and a pay method that does nothing at all.
 */
package com.dorsaza.synthpayplugin.data;

import android.graphics.Bitmap;

/**
 * 空的支付项:无图标、名称为空、支付不做任何操作
 */
public class EmptyPayItem implements PayEntry {

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void pay(String data) {

    }

}
