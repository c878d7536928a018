/*
 * Keeps many USB read requests in flight and collects their results. The constructor builds the
 * endpoint list and queues one UsbRequest per entry; run then waits for any completed request,
 * passes its bytes to the PacketQueue and hands the request to the RequestQueue, from which
 * ReadRequestSubmitter queues it again. The loop ends once stop clears the running flag.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RequestDispatchThread implements Runnable {

    private UsbDeviceConnection connection;
    private boolean running = false;
    private PacketQueue receiver;
    private RequestQueue requestQueue;
    private List<UsbEndpoint> endpoints;
    private final int repeatCount;

    public RequestDispatchThread(ChipType2 chip, final UsbDeviceConnection connection, PacketQueue pool, RequestQueue requestQueue,
                                 final ArrayList<ChipInfo.EndpointHolder> endpointHolders) {
        this.connection = connection;
        this.receiver = pool;
        this.requestQueue = requestQueue;
        this.endpoints = new ArrayList<>();
        // Each bulk-in endpoint gets this many outstanding requests; for example two holders yield
        // 2 × 160 bulk entries plus 2 interrupt entries, 322 requests in all.
        repeatCount = 160;
        prepareRequests(endpointHolders);
    }

    private void pause(long ms, int ns) {
        try {
            Thread.sleep(ms, ns);
        } catch (InterruptedException e) {
        }
    }

    private void prepareRequests(final ArrayList<ChipInfo.EndpointHolder> endpointHolders) {
        //提取出所有需要开启传输的端点
        ArrayList<UsbEndpoint> tmpEndpoints = new ArrayList<>();
        for (ChipInfo.EndpointHolder holder : endpointHolders) {
            tmpEndpoints.add(holder.getInEndpoint());
            tmpEndpoints.add(holder.getInterruptEndpoint());
        }

        //将端点根据repeatCount复制（中断端点只加入一次），构建传输请求列表
        for (int g = 0; g < repeatCount; g++) {
            for (UsbEndpoint endpoint : tmpEndpoints) {
                // Interrupt endpoints are added only in the first round, so each gets a single
                // request.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && g != 0) {
                    continue;
                }
                endpoints.add(endpoint);
            }
        }

        //为每一个传输请求创建一个UsbRequest对象，并初始化以及启动传输
        for (UsbEndpoint endpoint : endpoints) {
            UsbRequest req = new UsbRequest();
            // Initialization is tried up to five times; if every attempt fails, that entry gets no
            // queued request.
            for (int i = 0; i < 5; i++) {
                if (req.initialize(connection, endpoint)) {
                    ByteBuffer buffer = ByteBuffer.allocate(endpoint.getMaxPacketSize());
                    req.setClientData(buffer);
                    if (Build.VERSION.SDK_INT >= 26) {
                        req.queue(buffer);
                    } else {
                        req.queue(buffer, endpoint.getMaxPacketSize());
                    }
                    break;
                }
            }
        }
        running = true;
    }

    public void stop() {
        if (endpoints != null) {
            endpoints.clear();
        }
        running = false;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (running) {
            int interval = 10000;
            UsbRequest req = null;
            // On API 26 and later the wait can end in a TimeoutException, which sleeps 10 µs and
            // retries without touching any request.
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    req = connection.requestWait(0);
                } catch (TimeoutException e) {
                    pause(0, interval);
                    continue;
                }
            } else {
                req = connection.requestWait();
            }

            // A null result sleeps 5 µs before waiting again.
            if (req == null) {
                interval = 5000;
            } else {
                ByteBuffer buffer = (ByteBuffer) req.getClientData();
                if (buffer != null) {
                    // The request was queued with position 0, so the position after completion is
                    // the number of bytes received.
                    final int length = buffer.position();
                    if (length > 0) {
                        //数据回调
                        receiver.offer(req.getEndpoint(), buffer.array(), length);
                    }
                }
                //complete one request, put into pool
                requestQueue.enqueue(req);
                interval = 1000;
            }
            pause(0, interval);
        }
    }
}
