/*
 * Stops ongoing card searches on the magnetic reader and on ICC readers obtained from the service
 * held by MainAction. With a non-empty set of slot types it stops only those slots. With none
 * given, it stops the magnetic reader and every ICC reader index from 1 to 7. ICC readers that the
 * service returns as null are skipped. A RemoteException on any call ends processing of the
 * remaining readers, and it is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StopReadAction extends Action {
    private static final String TAG = "StopReadAction";
    /**
     * This is the action's own copy of the requested slots and is never null, so a null or empty
     * argument leaves it empty, and an empty set is what selects the stop-everything path.
     */
    Set<CardSlotTypeEnum> slotTypes = new HashSet<CardSlotTypeEnum>();

    public StopReadAction(Set<CardSlotTypeEnum> slotTypes) {
        if (slotTypes != null && slotTypes.size() > 0) {
            this.slotTypes.addAll(slotTypes);
        }
    }

    @Override
    public void execute(String params) throws CallServiceException {
        try {
            if(slotTypes!=null && slotTypes.size()>0){
                // Iteration follows the HashSet's order, so slots are not necessarily stopped in
                // the order the caller listed them.
                for (Iterator it = slotTypes.iterator();it.hasNext();) {
                    CardSlotTypeEnum cste = (CardSlotTypeEnum) it.next();
                    switch (cste) {
                        case SWIPE:
                            MainAction.getAction().getService().getMagCardReader().stopSearch();
                            break;

                        case ICC1:
                            IccCardReader reader1 = MainAction.getAction().getService().getIccCardReader(1);
                            if (reader1 != null)
                                reader1.stopSearch();
                            break;

                        case ICC2:
                            IccCardReader reader2 = MainAction.getAction().getService().getIccCardReader(2);
                            if (reader2 != null)
                                reader2.stopSearch();
                            break;

                        case ICC3:
                            IccCardReader reader3 = MainAction.getAction().getService().getIccCardReader(3);
                            if (reader3 != null)
                                reader3.stopSearch();
                            break;

                        case RF:
                            // RF is stopped through the ICC reader at index 7, the same index used
                            // for RF in the stop-all branch below.
                            IccCardReader readerRf = MainAction.getAction().getService().getIccCardReader(7);
                            if (readerRf != null)
                                readerRf.stopSearch();
                            break;
                    }
                }
            }else{
                // When no slots are requested, the magnetic reader is stopped first, then ICC
                // readers 1, 2, 3 and 7, then 4, 5 and 6, which cannot be selected through the
                // slot-type set.
                MainAction.getAction().getService().getMagCardReader().stopSearch();
                IccCardReader reader1 = MainAction.getAction().getService().getIccCardReader(1);
                if (reader1 != null)
                    reader1.stopSearch();
                IccCardReader reader2 = MainAction.getAction().getService().getIccCardReader(2);
                if (reader2 != null)
                    reader2.stopSearch();
                IccCardReader reader3 = MainAction.getAction().getService().getIccCardReader(3);
                if (reader3 != null)
                    reader3.stopSearch();
                IccCardReader readerRf = MainAction.getAction().getService().getIccCardReader(7);
                if (readerRf != null)
                    readerRf.stopSearch();
                IccCardReader reader4 = MainAction.getAction().getService().getIccCardReader(4);
                IccCardReader reader5 = MainAction.getAction().getService().getIccCardReader(5);
                IccCardReader reader6 = MainAction.getAction().getService().getIccCardReader(6);
                if (reader4 != null)
                    reader4.stopSearch();
                if (reader5 != null)
                    reader5.stopSearch();
                if (reader6 != null)
                    reader6.stopSearch();
            }

        } catch (RemoteException e) {
            Log.d(TAG, "stopsearch with remote exception", e);
            throw new CallServiceException();
        }
    }
}
