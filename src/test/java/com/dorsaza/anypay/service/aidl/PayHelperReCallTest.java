/*
 * Checks that PayHelperReCall and IOnTransProcessListener calls survive marshalling through
 * Parcels in both directions. remote() wraps a Binder in another Binder that has no local
 * interface attached, so Stub.asInterface cannot hand back the Stub itself and builds a proxy
 * instead. Both service calls and listener callbacks go through such wrappers.
 */
package com.dorsaza.anypay.service.aidl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayHelperReCallTest {

    /** A binder of another process: calls on it go through Parcels to the target's onTransact. */
    private static IBinder remote(Binder target) {
        // A plain Binder has no interface attached, so queryLocalInterface returns null and
        // asInterface must use the proxy. Forwarding transact then runs the target's onTransact on
        // the marshalled Parcel.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void callsAndResultsCrossTheBinderAsParcels() throws Exception {
        List<String> seen = new ArrayList<>();
        List<IOnTransProcessListener> listeners = new ArrayList<>();
        PayHelperReCall.Stub service = new PayHelperReCall.Stub() {
            @Override
            public String doTrans(String appName, String transId, String transData) {
                seen.add(appName + "/" + transId + "/" + transData);
                return "started";
            }

            @Override
            public void registerListener(IOnTransProcessListener listener) {
                // The listener that arrives is wrapped again, so calling it back also crosses
                // Parcels.
                listeners.add(IOnTransProcessListener.Stub.asInterface(remote((Binder) listener.asBinder())));
            }

            @Override
            public void unregisterListener(IOnTransProcessListener listener) {
                // Clears every listener whatever the argument, which is why the client may pass
                // null.
                listeners.clear();
            }
        };
        PayHelperReCall client = PayHelperReCall.Stub.asInterface(remote(service));
        client.registerListener(new IOnTransProcessListener.Stub() {
            @Override
            public void OnTransProcess(String result) {
                seen.add(result);
            }
        });
        assertEquals("started", client.doTrans("bankcard", "SALE", "{\"amt\":1}"));
        listeners.get(0).OnTransProcess("{\"resultCode\":\"0\"}");
        client.unregisterListener(null);
        // seen shows that the three doTrans strings and the callback's JSON both arrived intact,
        // in call order.
        assertEquals("[bankcard/SALE/{\"amt\":1}, {\"resultCode\":\"0\"}]", seen.toString());
        assertEquals(0, listeners.size());
    }
}
