/*
 * Sends one text message per accepted call through the platform SmsManager, on a new short-lived
 * thread, after checking that the destination has at most 20 characters and is digits only. The
 * outcome goes to an optional listener as C_SMSSEND_SUCCESS or C_SMSSEND_ERROR, tagged with the
 * caller's id. The Runnable entry point sends whatever number, text and id send last stored, or
 * the initial field values if send was never accepted.
 */
package com.tencent.q5.util;

import android.telephony.gsm.SmsManager;

public class SMSSender implements Runnable
{
    /**
     * These three fields are read only by run(); each accepted send overwrites them.
     */
    private String desNumber = "1700";
    private String msgContent = "";
    private SMSSenderListener listener = null;
    private int iCurSmsID;

    public SMSSender(SMSSenderListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        doSendSMS(desNumber, msgContent, iCurSmsID);
    }

    /**
     * Returns true once the send thread is started, not when the message leaves; the result
     * arrives later through the listener. A rejected number returns false with no callback, e.g.
     * "12-34" fails on '-'.
     */
    public boolean send(String desNum, String smsContent, int smsID)
    {
        boolean rt = false;

        if (desNum.length() <= 20) {
            if (isNumber(desNum)){
                rt = true;
                // The send thread is handed this call's values, so a later call does not change
                // what it sends.
                desNumber = desNum;
                msgContent = smsContent;
                iCurSmsID = smsID;

                Thread smsThread = new Thread(new Runnable() {
                    public void run() {
                        doSendSMS(desNum, smsContent, smsID);
                    }
                });
                smsThread.start();
            }
        }

        return rt;
    }

    private void doSendSMS(String desNumber, String msgContent, int smsID) {
        try
        {
            SmsManager smsM = SmsManager.getDefault();
            // Success here only means the call returned without throwing; with no sent or delivery
            // intents, no later status is observed.
            smsM.sendTextMessage(desNumber, null, msgContent, null, null);
            if(listener != null)
                listener.receiveSMSSenderResult(SMSSenderListener.C_SMSSEND_SUCCESS, smsID);
        } catch (Exception e) {
            if(listener != null)
                listener.receiveSMSSenderResult(SMSSenderListener.C_SMSSEND_ERROR, smsID);
        }
    }

    /**
     * An empty string passes because the loop never runs; Character.isDigit also accepts digits
     * from non-Latin scripts.
     */
    private boolean isNumber(String strNumber)
    {
        boolean rt = true;
        char[] data = strNumber.toCharArray();
        for (int i = 0; i < data.length; i++)
        {
            if (Character.isDigit(data[i]))
                continue;
            else
            {
                rt = false;
                break;
            }
        }
        return rt;
    }

    /**
     * After this no result is reported, because doSendSMS skips a null listener.
     */
    public void releaseRes(){
        desNumber = null;
        msgContent = null;
        listener = null;
    }
}
