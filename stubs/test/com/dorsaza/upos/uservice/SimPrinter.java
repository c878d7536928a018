/* Stand-in for the receipt printer of the POS terminal's device service (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.device.printer.MulPrintStrEntity;
import com.dorsaza.upos.uapi.device.printer.MultipleAppPrinter;
import com.dorsaza.upos.uapi.device.printer.OnPrintListener;
import com.dorsaza.upos.uapi.device.printer.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * A printer that lays out what it is sent, one entry a printed line: text with its font,
 * darkness and reverse marked as &lt;big bold reverse gray=75&gt;, images, scripts, templates,
 * paper feeds and cuts. Each started job is kept in jobs.
 */
public class SimPrinter implements Printer, MultipleAppPrinter {

    /** 0 ready; anything else (e.g. out of paper) is reported instead of printing. */
    public volatile int status;
    /** What initPrinter answers: 0, or a fault code. */
    public int initResult;
    public final List<List<String>> jobs = new ArrayList<>();
    private final List<String> buffer = new ArrayList<>();
    private int gray = 50;
    private boolean reverse;

    @Override
    public synchronized int initPrinter() {
        buffer.clear();
        gray = 50;
        reverse = false;
        return initResult;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public synchronized int appendPrnStr(String text, int fontSize, boolean bold) {
        if (text == null || fontSize < 0 || fontSize > 2) {
            return -1;
        }
        buffer.addAll(layout(text, fontSize, bold));
        return 0;
    }

    private List<String> layout(String text, int fontSize, boolean bold) {
        List<String> attrs = new ArrayList<>();
        if (fontSize > 0) {
            attrs.add(fontSize == 1 ? "middle" : "big");
        }
        if (bold) {
            attrs.add("bold");
        }
        if (reverse) {
            attrs.add("reverse");
        }
        if (gray != 50) {
            attrs.add("gray=" + gray);
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            lines.add(attrs.isEmpty() ? line : "<" + String.join(" ", attrs) + "> " + line);
        }
        return lines;
    }

    @Override
    public synchronized int appendImage(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        buffer.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        return 0;
    }

    @Override
    public synchronized int appendScript(String text, String option) {
        buffer.add("[script " + option + "] " + text);
        return 0;
    }

    @Override
    public synchronized int setPrnTplText(String text) {
        buffer.add("[template] " + text);
        return 0;
    }

    /** graylevel 0-100; reverse true or false. */
    @Override
    public synchronized void setConfig(Bundle config) {
        int level = config.getInt("graylevel", gray);
        if (level >= 0 && level <= 100) {
            gray = level;
        }
        reverse = config.getBoolean("reverse", reverse);
    }

    @Override
    public synchronized void feedPaper(int num, int unit) {
        buffer.add("[feed " + num + (unit == 0 ? " line" : " dot") + "]");
    }

    @Override
    public synchronized void cutPaper() {
        buffer.add("[cut]");
    }

    @Override
    public synchronized void startPrint(OnPrintListener listener) {
        int result = finish(new ArrayList<>(buffer));
        if (result == 0) {
            buffer.clear();
        }
        report(listener, result);
    }

    private synchronized int finish(List<String> job) {
        if (status == 0) {
            jobs.add(job);
        }
        return status;
    }

    private static void report(OnPrintListener listener, int result) {
        DeviceEngine.later(() -> {
            try {
                listener.onPrintResult(result);
            } catch (RemoteException e) {
                // the caller has gone
            }
        });
    }

    @Override
    public int printImage(Bitmap bitmap, OnPrintListener listener, Bundle config) {
        List<String> job = new ArrayList<>();
        job.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        report(listener, finish(job));
        return 0;
    }

    @Override
    public int printScript(String script, OnPrintListener listener, Bundle config) {
        List<String> job = new ArrayList<>();
        job.add("[script] " + script);
        report(listener, finish(job));
        return 0;
    }

    @Override
    public synchronized int printStr(List<MulPrintStrEntity> lines, OnPrintListener listener, Bundle config) {
        List<String> job = new ArrayList<>();
        int savedGray = gray;
        boolean savedReverse = reverse;
        gray = 50;
        reverse = false;
        for (MulPrintStrEntity line : lines) {
            job.addAll(layout(line.getText(), line.getFontSize(), line.isBold()));
        }
        gray = savedGray;
        reverse = savedReverse;
        report(listener, finish(job));
        return 0;
    }
}
