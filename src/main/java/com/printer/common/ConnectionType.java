package com.printer.common;

public enum ConnectionType {
    BLE_BLUETOOTH, BLUETOOTH, WIFI, USB, SERIALPORT
}
