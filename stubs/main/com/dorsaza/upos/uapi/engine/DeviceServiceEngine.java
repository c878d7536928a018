/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.engine;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.card.industry.IndustryCardHandler;
import com.dorsaza.upos.uapi.card.m0.M0CardHandler;
import com.dorsaza.upos.uapi.card.m1.M1CardHandler;
import com.dorsaza.upos.uapi.device.beeper.Beeper;
import com.dorsaza.upos.uapi.device.cashbox.CashBoxDriver;
import com.dorsaza.upos.uapi.device.logrecorder.LogRecorder;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;
import com.dorsaza.upos.uapi.device.printer.MultipleAppPrinter;
import com.dorsaza.upos.uapi.device.printer.Printer;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;
import com.dorsaza.upos.uapi.device.scanner.Scanner;
import com.dorsaza.upos.uapi.device.serialport.SerialPortDriver;
import com.dorsaza.upos.uapi.externalEquipment.ExternalEquipment;

/** The device service's entry: login, system calls and the device handles. */
public interface DeviceServiceEngine extends IInterface {

    int login(Bundle data, String businessId) throws RemoteException;

    void logout() throws RemoteException;

    Bundle authDevice(String random) throws RemoteException;

    Beeper getBeeper() throws RemoteException;

    Bundle getDevInfo() throws RemoteException;

    Bundle getDevDetail() throws RemoteException;

    int getFinancialCardNo(OnGetFinancialCardNoListener listener, Bundle param) throws RemoteException;

    void installApp(String filePath, String activity, String appName) throws RemoteException;

    void resetSystemSecret() throws RemoteException;

    void setChargeDisplayMode(boolean showPercent) throws RemoteException;

    void setSystemClock(String dateTime) throws RemoteException;

    IccCardReader getIccCardReader(int slotNo) throws RemoteException;

    MagCardReader getMagCardReader() throws RemoteException;

    CPUCardHandler getCPUCardHandler(IccCardReader reader) throws RemoteException;

    M1CardHandler getM1CardHandler(IccCardReader reader) throws RemoteException;

    M0CardHandler getM0CardHandler(IccCardReader reader) throws RemoteException;

    IndustryCardHandler getIndustryCardHandler(IccCardReader reader) throws RemoteException;

    Printer getPrinter() throws RemoteException;

    MultipleAppPrinter getMultipleAppPrinter() throws RemoteException;

    ModemDriver getModemDriver() throws RemoteException;

    SerialPortDriver getSerialPortDriver(int port) throws RemoteException;

    Scanner getInnerScanner() throws RemoteException;

    CashBoxDriver getCashBoxDriver() throws RemoteException;

    LogRecorder getLogRecorder() throws RemoteException;

    ExternalEquipment getExternalEquipment() throws RemoteException;

    /**
     * This Stub has no onTransact, so calls from a client in another process are not dispatched to
     * the methods, unlike an AIDL-generated Stub.
     */
    abstract class Stub extends Binder implements DeviceServiceEngine {

        private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.engine.DeviceServiceEngine";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * This version only casts what queryLocalInterface gives, so a binder from another process
         * yields null. An AIDL-generated asInterface instead wraps such a binder in a proxy that
         * forwards each call.
         */
        public static DeviceServiceEngine asInterface(IBinder binder) {
            return binder == null ? null : (DeviceServiceEngine) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
