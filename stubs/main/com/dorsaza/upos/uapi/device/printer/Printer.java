/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.printer;

import android.os.RemoteException;
import android.graphics.Bitmap;
import android.os.Bundle;

public interface Printer {

    int initPrinter() throws RemoteException;

    int getStatus() throws RemoteException;

    int appendPrnStr(String text, int fontSize, boolean bold) throws RemoteException;

    int appendImage(Bitmap bitmap) throws RemoteException;

    int appendScript(String text, String option) throws RemoteException;

    int setPrnTplText(String text) throws RemoteException;

    void setConfig(Bundle config) throws RemoteException;

    void feedPaper(int num, int unit) throws RemoteException;

    void cutPaper() throws RemoteException;

    void startPrint(OnPrintListener listener) throws RemoteException;
}
