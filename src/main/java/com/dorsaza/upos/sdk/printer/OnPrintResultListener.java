/*
 * Callback that receives an int print status code when printing finishes.
 */
package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.ListenerInterface;

public interface OnPrintResultListener extends ListenerInterface
{
	void onPrintResult(int status);
}
