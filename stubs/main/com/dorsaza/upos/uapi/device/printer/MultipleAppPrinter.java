/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.printer;

import android.os.RemoteException;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.List;

public interface MultipleAppPrinter {

    int printImage(Bitmap bitmap, OnPrintListener listener, Bundle config) throws RemoteException;

    int printScript(String script, OnPrintListener listener, Bundle config) throws RemoteException;

    int printStr(List<MulPrintStrEntity> lines, OnPrintListener listener, Bundle config) throws RemoteException;
}
