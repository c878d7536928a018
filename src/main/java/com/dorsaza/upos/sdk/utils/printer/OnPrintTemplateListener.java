/*
 * A single callback through which one template print reports its integer result code.
 */
package com.dorsaza.upos.sdk.utils.printer;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * Receives the printer's result for a template rendered to a bitmap.
 */
public interface OnPrintTemplateListener extends ListenerInterface {

    void onPrint(int ret);
}
