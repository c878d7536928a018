/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.card.m1;

import android.os.RemoteException;

public interface M1CardHandler {

    int authority(int keyType, int blkNo, byte[] pwd, byte[] serialNo) throws RemoteException;

    int readBlock(int blkNo, byte[] blkData) throws RemoteException;

    int writeBlock(int blkNo, byte[] blkData) throws RemoteException;

    int operateBlock(int operate, int srcBlkNo, byte[] data, int desBlkNo) throws RemoteException;
}
