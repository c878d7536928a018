/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.card.m0;

import android.os.RemoteException;

public interface M0CardHandler {

    int readBlock(int blkNo, byte[] blkData) throws RemoteException;

    int writeBlock(int blkNo, byte[] blkData) throws RemoteException;

    int operateBlock(int operate, int srcBlkNo, byte[] data, int desBlkNo) throws RemoteException;
}
