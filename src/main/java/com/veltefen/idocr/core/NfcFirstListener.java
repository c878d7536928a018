/*
 * Continues an NFC read after fetchFirstData answers. Success stores the reply on the reader and
 * calls readCard with the NfcReadTask's inputs. Failure clears it and reports the description as
 * an integer code.
 */
package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.TravelFirstRequest;
import com.veltefen.idocr.sdk.listener.OnTravelFirstListener;

/**
 * 首条数据请求回调
 */
public class NfcFirstListener implements OnTravelFirstListener {

    public final NfcReadTask task;

    public NfcFirstListener(NfcReadTask task) {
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
            // A leading F or f turns every such letter into '-', so 'f20002' reports -20002. A
            // null or non-numeric description reports -93001 from the catch.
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
