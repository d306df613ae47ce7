/*
 * Declares UI callbacks: opening the IM and Qzone screens, responding to HTTP, SMS and WAP
 * actions, going back, moving to the next command and scheduling timer tasks, plus two distinct
 * browser codes.
 */
package com.tencent.gqq2008.core.config;

import java.util.TimerTask;

public interface UIInterface4ADConfig {
    public int BROWSER_NEST = 1;
    public int BROWSER_OUTWARD = 2;

    public void onDestroyApp();

    public void openIM();

    public void openQzone();

    public void openMyQzone(String uin);

    public void respHTTP(String code);
    public void respSMS(String code, String sms);

    public void respWAP(String url, int type, boolean back);

    public void back();
    public void onNextCmd();
    public void schedule(TimerTask task, long time, boolean debug);
}
