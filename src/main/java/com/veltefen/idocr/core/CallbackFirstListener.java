/*
 * Continues a callback-mode read after fetchFirstData answers. Success stores the reply on the
 * task's reader, where submitBusinessData checks it, and then calls readCard with the task's
 * inputs. Failure clears the reply and reports an integer code.
 */
package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.TravelFirstRequest;
import com.veltefen.idocr.sdk.listener.OnTravelFirstListener;

/**
 * 首条数据请求回调
 */
public class CallbackFirstListener implements OnTravelFirstListener {

    public final CallbackReadTask task;

    public CallbackFirstListener(CallbackReadTask task) {
        this.task = task;
    }

    @Override
    public void onReadTravelSuccess(TravelFirstRequest firstRequest) {
        task.reader.firstRequest = firstRequest;
        task.reader.readCard(task.idNum, task.birthDate, task.expiryDate);
    }

    @Override
    public void onTravelFailed(String desc) {
        task.reader.firstRequest = null;
        Logger.log("---------------首条失数据失败------------------ret=" + desc, Logger.MAIN);
        try {
            // Only a leading F or f starts the change, but then every such letter becomes '-', so
            // 'F13001' reports -13001. A null or non-numeric description reaches the catch and
            // reports -93001.
            if(desc.startsWith("F")) {
                desc = desc.replace("F", "-");
            }else if(desc.startsWith("f")) {
                desc = desc.replace("f", "-");
            }
            task.reader.onFailed(Integer.parseInt(desc));
        } catch (Exception e) {
            e.printStackTrace();
            task.reader.onFailed(-93001);
        }
    }
}
