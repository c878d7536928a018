/*
 * Drives one serial port through action objects, and each call works only while the shared main
 * action exists and reports LOGINED status. init must run first: it stores the chosen port number
 * in mSerialNo, and every other method throws SdkException while that field still holds -1.
 * connect, disconnect, send and recv each build an action that carries the port number, execute it
 * and return its result cast to int. clrBuffer executes its action and returns nothing. When the
 * service is not logged in, each method logs the main action and, if it exists, its status before
 * throwing SdkException.
 */
package com.dorsaza.upos.sdk.serialport;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.serialport.ClrBufferAction;
import com.dorsaza.upos.sdk.action.serialport.ConnectAction;
import com.dorsaza.upos.sdk.action.serialport.DisconnectAction;
import com.dorsaza.upos.sdk.action.serialport.RecvAction;
import com.dorsaza.upos.sdk.action.serialport.SendAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

/**
 * 串口
 */
@SuppressWarnings("unused")
public class SerialPortManager implements SDKInterface {

    public static final String TAG="SerialPortManager";

    /**
     * -1 means no port has been chosen yet, and it can't clash with a real port because
     * SerialPortEnum numbers start at 1. Calling init again replaces the port that later calls
     * use.
     */
    private int mSerialNo = -1;

    /**
     * 串口初始化
     * @param port
     */
    public void init(SerialPortEnum port) throws SdkException{

        // init itself needs the logged-in state, so no port can be chosen before login. A null
        // port throws and leaves any earlier port number in place.
        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            if(port!=null){
                this.mSerialNo = port.toInt();
            }else{
                throw new SdkException();
            }
        }else{
            // Logging the main action, which may be null, and then its status shows whether the
            // service was never set up or only not logged in.
            Log.e(TAG,"main action is "+MainAction.getAction()+" in "+TAG+" init");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 串口连接
     * @param parameter		操作参数
     */
    public int connect(String parameter)throws SdkException, CallServiceException{

        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            if(mSerialNo!=-1) {

                // The parameter string goes to the action without any check. Only the port number
                // has to be set.
                Action action=new ConnectAction(parameter,mSerialNo);
                action.execute(null);
                // The action's result becomes the return value, cast to int. What it means is
                // decided by ConnectAction.
                return (int) action.getRet();
            }else{
                throw new SdkException();
            }
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in "+TAG+" connect");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 串口断开连接
     */
    public int disconnect()throws SdkException, CallServiceException{

        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            if(mSerialNo!=-1) {

                Action action=new DisconnectAction(mSerialNo);
                action.execute(null);
                return (int)action.getRet();

            }else{
                throw new SdkException();
            }
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in "+TAG+" disconnect");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 清串口接收缓冲区
     */
    public void clrBuffer()throws SdkException, CallServiceException{

        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            if(mSerialNo!=-1) {

                Action action=new ClrBufferAction(mSerialNo);
                // Unlike the other operations, this one never reads the action's result. Success
                // shows only as the absence of an exception.
                action.execute(null);

            }else{
                throw new SdkException();
            }
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in "+TAG+" clrBuffer");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 串口数据发送
     * @param data			待发送数据
     * @param dataLen		待发送数据长度
     */
    public int send(byte[] data, int dataLen) throws CallServiceException, SdkException{

        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            // Rejects a null array, a negative length, or a length longer than the array. For a
            // 10-byte array, dataLen 10 passes and 11 throws SdkException. dataLen 0 is allowed.
            if(mSerialNo!=-1 && data!=null && dataLen >= 0 && data.length>=dataLen) {

                Action action=new SendAction(data,dataLen,mSerialNo);
                action.execute(null);
                return (int)action.getRet();

            }else{
                throw new SdkException();
            }
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in "+TAG+" send");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 串口数据接收
     * @param buffer		接收缓冲区
     * @param maxLen		最大接收字节数
     * @param timeout		接收超时
     */
    public int recv(byte[] buffer, int maxLen,long timeout) throws SdkException, CallServiceException{

        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            // Applies the same bounds rule as send, with maxLen checked against the buffer length.
            // timeout is passed on unchecked, so any long value reaches RecvAction as given.
            if(mSerialNo!=-1 && buffer!=null && maxLen>=0 && buffer.length>=maxLen) {

                Action action=new RecvAction(buffer,maxLen,timeout,mSerialNo);
                action.execute(null);
                // The action's result is cast to int and returned. RecvAction decides what the
                // count or code means.
                return (int)action.getRet();

            }else{
                throw new SdkException();
            }
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in "+TAG+" recv");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

}
