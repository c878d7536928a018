/*
 * Drives a Bluetooth printer through one shared instance: connect opens a BluetoothPrinter for a
 * MAC address and registers this object as its listener, so the success, fail and disconnect
 * events reach the string callback saved at connect time. print turns a JSON array of instructions
 * into a PrintJobBuilder, then a background task checks the printer status and sends the bytes,
 * and a following sync step hands an integer code to the caller. queryStatus uses the same
 * background-then-sync chain. The connection and the saved callback are shared state that
 * disconnect clears, so print and queryStatus report -1 until connect has produced a connected
 * printer.
 */
package com.jalvelio.webproject.util.printer;

import android.content.Context;

import com.printer.bluetooth.BluetoothPrinter;
import com.printer.bluetooth.Printer2;
import com.printer.command.PrintJobBuilder;
import com.printer.common.ConnectionType;
import com.printer.config.PrinterConfig;
import com.printer.core.CallbackMode;
import com.printer.core.PrinterListener;
import com.printer.core.QrData;
import com.evdetra.core.AppLog;
import com.evdetra.base.task.AsyncTask;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.callback.Callback;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.json.JsonPoint;

import java.io.IOException;
import java.util.HashMap;

// 打印管理器
public final class PrinterManager2 implements PrinterListener {
    // 回调
    private Callback<String> resultCallback;
    /**
     * Builds the job by walking the array in order, or returns null when the input is not a
     * non-empty JSON array. Each element is handled by the first key it has, checked in this
     * order: newLine, command, text, barCode, qrCode, array. An element with none of them is
     * skipped. Each handled element except an array row is logged, and the job is finished with a
     * cut and a reset.
     */
    private static PrintJobBuilder buildPrintJob(String jsonArry) {

        JsonPoint jp = Defaults.codec.parse(jsonArry);
        if (!jp.reader.isArray() || jp.elements == null || jp.elements.length <= 0) {
            return null;
        }

        PrintJobBuilder job = new PrintJobBuilder();
        // The builder is reset before any content, so each job starts from the printer's default
        // formatting rather than from whatever the previous job left set.
        job.reset();


        for (int i = 0; i < jp.elements.length; i++) {
            JsonPoint item = jp.elements[i];

            String logMessage = "";
            if (!item.reader.get("newLine").reader.isNull()) {
                // 换行
                int newLine = item.reader.get("newLine").reader.getInt(0);
                // A missing or zero newLine value feeds one plain line through the no-argument
                // call. Any other value feeds that many lines, narrowed to a byte.
                if (newLine == 0) {
                    job.newLine();
                } else {
                    job.newLine((byte) newLine);
                }
                logMessage = "execNewLine:" + newLine;
            } else if (!item.reader.get("command").reader.isNull()) {
                // 设置命令
                String command = item.reader.get("command").reader.getString();
                if (command == null) {
                    // A command key whose value is not a string is skipped without logging.
                    continue;
                }
                // 置参
                switch (command) {
                    case "left":
                        job.setAlignment(PrintJobBuilder.Alignment.LEFT);
                        break;
                    case "center":
                        job.setAlignment(PrintJobBuilder.Alignment.CENTER);
                        break;
                    case "right":
                        job.setAlignment(PrintJobBuilder.Alignment.RIGHT);
                        break;
                    case "doubleSize":
                        job.setCharacterSize(PrintJobBuilder.WidthScale.MUL_2, PrintJobBuilder.HeightScale.MUL_2);
                        break;
                    case "normalSize":
                        job.setCharacterSize(PrintJobBuilder.WidthScale.MUL_1, PrintJobBuilder.HeightScale.MUL_1);
                        break;
                }
                // Unknown command names match no case and change nothing, but they are still
                // logged.
                logMessage = "execCommand:" + command;
            } else if (!item.reader.get("text").reader.isNull()) {
                // 文本
                String text = item.reader.get("text").reader.getString();
                job.printText(text);
                logMessage = "execText:" + text;
            } else if (!item.reader.get("barCode").reader.isNull()) {
                // 条形码
                String barcode = item.reader.get("barCode").reader.getString();
                String barcodePos = item.reader.get("position").reader.getString();
                // With no position given, the human-readable text is not printed. An unrecognised
                // position leaves whatever position an earlier barcode set on this job.
                if (barcodePos == null) {
                    barcodePos = "noPrint";
                }

                switch (barcodePos) {
                    case "noPrint":
                        job.setBarcodePosition(PrintJobBuilder.BarcodePosition.NO_PRINT);
                        break;
                    case "above":
                        job.setBarcodePosition(PrintJobBuilder.BarcodePosition.ABOVE);
                        break;
                    case "below":
                        job.setBarcodePosition(PrintJobBuilder.BarcodePosition.BELOW);
                        break;
                    case "belowAndAbove":
                        job.setBarcodePosition(PrintJobBuilder.BarcodePosition.ABOVE_AND_BELOW);
                        break;
                }

                // Width defaults to 1 and height to 60 when the keys are absent. Both are cast to
                // byte, so only the low eight bits reach the builder; for example, a height of 300
                // becomes 44.
                int barcodeWidth = item.reader.get("width").reader.getInt(1);
                int barcodeHeight = item.reader.get("height").reader.getInt(60);
                job.setBarcodeWidth((byte) barcodeWidth);
                job.setBarcodeHeight((byte) barcodeHeight);

                job.printBarcode(PrintJobBuilder.encodeBarcode(barcode));
                logMessage = "execBarCode:" + barcode;
            } else if (!item.reader.get("qrCode").reader.isNull()) {
                // 二维码
                String data = item.reader.get("qrCode").reader.getString();
                // Error level defaults to 30 and module size to 4. Both are narrowed to a byte
                // like the barcode values.
                int errLevel = item.reader.get("errorLevel").reader.getInt(30);
                int size = item.reader.get("size").reader.getInt(4);

                job.setQrErrorLevel((byte) errLevel);
                job.setQrSize((byte) size);
                job.setQrData(data);
                job.printQrCode();
                logMessage = "execQrCode:" + data;
            } else if (item.reader.get("array").reader.isArray()) {
                // 多列
                JsonPoint array = item.reader.get("array");
                String text = "";
                // Rows of two to four columns are joined into one text line. For example,
                // ["Tea","2","5.00"] takes the three-argument join.
                if (array.elements.length == 2) {
                    text = QrData.join(array.reader.get(0).reader.getString(),
                            array.reader.get(1).reader.getString());
                } else if (array.elements.length == 3) {
                    text = QrData.join(array.reader.get(0).reader.getString(),
                            array.reader.get(1).reader.getString(),
                            array.reader.get(2).reader.getString());
                } else if (array.elements.length == 4) {
                    text = QrData.join(array.reader.get(0).reader.getString(),
                            array.reader.get(1).reader.getString(),
                            array.reader.get(2).reader.getString(),
                            array.reader.get(3).reader.getString());
                } else {
                    // Rows with fewer than two or more than four columns print nothing.
                    continue;
                }
                job.printText(text);
                // Array rows skip the shared log call below.
                continue;
            } else {
                continue;
            }

            AppLog.log(logMessage);
        }

        // The cut comes after all content, and the final reset restores the default formatting
        // after this job.
        job.cut();
        job.reset();
        return job;
    }

    /**
     * Reports the printer status, or -1 when there is no connection or the query throws. The
     * query runs on a background task and the callback in the following sync step.
     */
    public final void queryStatus(Callback<Integer> callback) {
        // 在异步任务里面查询打印机状态
        TaskDispatcher.instance.runChain(new AsyncTask() {
            @Override public void process(HashMap<String, Object> context) {
                // The field is read once into a local, so a concurrent disconnect that nulls it
                // cannot cause a null dereference between the check and the calls.
                Printer2 printer = connection;
                if (printer != null && printer.isConnected()) {
                    try {
                        int status = printer.readStatus(printer.getStatus());
                        setResult(status);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                setResult(-1);
            }
        }, new SyncTask() {
            @Override public void process(HashMap<String, Object> context) {
                callback.accept((Integer) getResult());
            }
        });
    }

    /**
     * Sends the bytes only when the printer is connected and reports status 0. The result codes
     * are 1 when the bytes were sent, -6 when sendBytes returned false, -1 when there is no
     * connection or an IOException is thrown, and otherwise the nonzero status itself.
     */
    private void printJob(PrintJobBuilder job, Callback<Integer> callback) {
        // 在异步任务里面实现打印
        TaskDispatcher.instance.runChain(new AsyncTask() {
            @Override public void process(HashMap<String, Object> context) {
                Printer2 printer = connection;
                if (printer == null || !printer.isConnected()) {
                    setResult(-1);
                    return;
                }

                try {
                    int status = printer.readStatus(printer.getStatus());
                    // A nonzero status stops the job before any bytes are written, and that status
                    // is passed through unchanged.
                    if (status != 0) {
                        setResult(status);
                        return;
                    }

                    boolean result = printer.sendBytes(job.data);
                    setResult(result ? 1 : -6);
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(-1);
                }
            }
        }, new SyncTask() {
            @Override public void process(HashMap<String, Object> context) {
                callback.accept((Integer) getResult());
            }
        });
    }

    /**
     * Replaces any current connection: the old one is closed first, then after a two-second pause
     * a new BluetoothPrinter is built for the given address and asked to connect, all on a
     * background task. The callback later receives "success" or "fail" from the listener methods
     * below.
     */
    public final void connect(final String mac, final Context context, final Callback<String> callback) {
        TaskDispatcher.instance.runChain(new AsyncTask() {
            @Override public void process(HashMap<String, Object> map) {
                disconnect();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // This must come after disconnect(), because disconnect() sets resultCallback to
                // null.
                resultCallback = callback;
                AppLog.log("connResult:" + resultCallback);

                PrinterConfig.Builder builder = new PrinterConfig.Builder();
                builder.context = context;
                builder.type = ConnectionType.BLUETOOTH;
                builder.address = mac;
                // The listener events are delivered on the main thread, so the callback runs
                // there.
                builder.callbackMode = CallbackMode.MAIN_THREAD;
                builder.listener = PrinterManager2.this;
                PrinterConfig conn = new PrinterConfig(builder, (byte) 0);
                connection = new BluetoothPrinter(conn);
                connection.connect();
            }
        });
    }

    /**
     * Invalid or empty JSON is reported as -1 straight away on the calling thread, without
     * starting a task.
     */
    public final void print(String content, Callback<Integer> callback) {
        PrintJobBuilder job = buildPrintJob(content);
        if (job != null) {
            printJob(job, callback);
        } else {
            callback.accept(-1);
        }
    }

    // 获取连接状态
    public final boolean isConnected() {
        // Reports false when no connection has been created or after disconnect has cleared it.
        return connection == null ? false : connection.isConnected();
    }

    public final void disconnect() {
        // Clearing the callback first means events that arrive after this point are not reported
        // to the old caller.
        resultCallback = null;
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Forwards the event to the callback registered by the latest connect, if one is still set.
     */
    @Override
    public final void onPrintSuccess() {
        AppLog.log("onPrintSuccess," + resultCallback);
        if (resultCallback != null) {
            resultCallback.accept("success");
        }
    }

    @Override
    public final void onPrintFail() {
        if (resultCallback != null) {
            resultCallback.accept("fail");
        }
    }

    /**
     * A dropped link clears the same state as an explicit disconnect, so isConnected reports false
     * and later prints return -1.
     */
    @Override
    public final void onDisconnected() {
        disconnect();
    }

    /**
     * The shared instance that callers use. All connection state lives in this one object.
     */
    public static PrinterManager2 instance = new PrinterManager2();

    /**
     * Set only inside connect's background task and cleared by disconnect. Null means there is no
     * printer.
     */
    private Printer2 connection;
}
