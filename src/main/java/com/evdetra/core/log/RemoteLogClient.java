/*
 * Client side of a bound remote logging service: bind sends an intent for the service and records
 * the app's package name, and the ServiceConnection callbacks set or clear the binder. isBound
 * reports only whether a binder is currently held, and send drops messages until one is.
 */
package com.evdetra.core.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.evdetra.core.AppLog;

public class RemoteLogClient
{

    private IBinder remoteBinder;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            AppLog.logWithClass("bindSuccess!", RemoteLogClient.class);

            remoteBinder = service;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            AppLog.logWithObject("bindFail!", RemoteLogClient.this);

            remoteBinder = null;
        }
    };

    private String appName;
	
	public final void bind(Context context)
	{
        appName = context.getPackageName();

        // The action is restricted to one package, and BIND_AUTO_CREATE starts the service if it
        // is not running.
        Intent intent = new Intent("LogShowService");
        intent.setPackage("com.example.logshow");

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

	public final void send(String stringMsg)
	{
		if (remoteBinder == null)
		{
			return;
        }

        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        _data.writeString(stringMsg);

        String name = appName;
        name = name == null ? "unknown" : name;
        _data.writeString(name);

        try {
            // Code 1 with FLAG_ONEWAY returns without waiting for the service; the message string
            // precedes the package name in the parcel.
            remoteBinder.transact(1, _data, _reply, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final boolean isBound()
    {
        return remoteBinder != null;
    }
}
