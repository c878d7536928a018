package com.jalvelio.webproject.util.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.printer.FeedCount;
import com.dorsaza.upos.sdk.printer.FontConfig;
import com.dorsaza.upos.sdk.printer.FontSizeEnum;
import com.dorsaza.upos.sdk.printer.PrinterManager;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.evdetra.core.AppLog;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jalvelio.webproject.util.EventBus;
import com.printer.core.QrData;

/**
 * 收银机内置打印机：登录 POS 设备服务，把蓝牙打印用的同一种小票 JSON 打在 SDK 的 PrinterManager 上。
 * 结果与蓝牙打印一样以 onPrintStateChange 发出：1 打印完成，-1 登录或打印出错，其它为打印机状态。
 */
public final class PrintDeviceManager {
    public static PrintDeviceManager instance = new PrintDeviceManager();

    // 设备服务登录用的交易站号（8 位数字）
    static final String STATION_ID = "00000001";

    private final PrinterManager printer = new PrinterManager();

    public void login(Activity activity, String taskJson) {
        MainAction action = MainAction.getAction();
        if (action != null && action.getStatus() == MainAction.ServiceStatus.LOGINED) {
            print(taskJson);
            return;
        }
        try {
            BaseSystemManager.getInstance().deviceServiceLogin(activity, new Bundle(), STATION_ID, status -> {
                if (status == 1) {
                    EventBus.instance.post("onPrintStateChange", -1, false);
                } else {
                    print(taskJson);
                }
            });
        } catch (Exception e) {
            AppLog.log("pos.login.fail:" + e);
            EventBus.instance.post("onPrintStateChange", -1, false);
        }
    }

    private void print(String taskJson) {
        try {
            JsonPoint jp = Defaults.codec.parse(taskJson);
            if (!jp.reader.isArray() || jp.elements == null || jp.elements.length == 0) {
                EventBus.instance.post("onPrintStateChange", -1, false);
                return;
            }
            printer.initPrinter();
            FontConfig font = new FontConfig();
            for (JsonPoint item : jp.elements) {
                JsonPoint.JsonReader r = item.reader;
                if (!r.get("newLine").reader.isNull()) {
                    FeedCount feed = new FeedCount();
                    feed.setNum(Math.max(1, r.get("newLine").reader.getInt(0)));
                    printer.feedPaper(feed);
                } else if (!r.get("command").reader.isNull()) {
                    String command = r.get("command").reader.getString();
                    if ("doubleSize".equals(command) || "normalSize".equals(command)) {
                        font = new FontConfig();
                        font.setSize("doubleSize".equals(command) ? FontSizeEnum.BIG : FontSizeEnum.MIDDLE);
                    }
                } else if (!r.get("text").reader.isNull()) {
                    printer.setPrnText(r.get("text").reader.getString(), font);
                } else if (!r.get("barCode").reader.isNull()) {
                    printer.setBitmap(draw(r.get("barCode").reader.getString(), BarcodeFormat.CODE_128, 360,
                            r.get("height").reader.getInt(60)));
                } else if (!r.get("qrCode").reader.isNull()) {
                    int side = 40 * r.get("size").reader.getInt(4);
                    printer.setBitmap(draw(r.get("qrCode").reader.getString(), BarcodeFormat.QR_CODE, side, side));
                } else if (r.get("array").reader.isArray()) {
                    JsonPoint[] cells = r.get("array").elements;
                    if (cells.length < 2 || cells.length > 4) continue;
                    String[] columns = new String[cells.length];
                    for (int i = 0; i < cells.length; i++) columns[i] = cells[i].reader.getString();
                    printer.setPrnText(QrData.join(columns), font);
                }
            }
            printer.cutPaper();
            printer.startPrint(status -> EventBus.instance.post("onPrintStateChange", status == 0 ? 1 : status, false));
        } catch (Exception e) {
            AppLog.log("pos.print.fail:" + e);
            EventBus.instance.post("onPrintStateChange", -1, false);
        }
    }

    private static Bitmap draw(String content, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }
}
