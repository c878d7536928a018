/*
 * Builds a printer template for a TemplateClass value, bound to the given Android context. JS
 * yields a JsPrinterTemplate and NATIVE a NativePrinterTemplate, each new on every call.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;

import com.dorsaza.upos.sdk.SDKInterface;

public class TemplateFactory implements SDKInterface {

    public static enum TemplateClass implements SDKInterface {

        /**
         * JS模板。
         */
        JS,

        /**
         * 原生模板。
         */
        NATIVE
    }

    /**
     * 创建模板实例。
     * @param tc 模板类型。
     * @param context 上下文。
     * @return  模板实例。
     */
    public static PrinterTemplate createTemplate(TemplateClass tc, Context context) {
        AbsPrinterTemplate template = null;
        // A null tc makes this switch throw NullPointerException. Both constants are handled, so a
        // non-null tc never returns null.
        switch (tc) {
            case JS:
                template = new JsPrinterTemplate(context);
                break;
            case NATIVE:
                template = new NativePrinterTemplate(context);
                break;
        }
        return template;
    }
}
