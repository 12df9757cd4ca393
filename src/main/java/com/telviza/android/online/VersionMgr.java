/*
 * Builds a client version-check request on a background thread. The thread reads the installed
 * version name and combines it with the device model and OS release into a query string. It then
 * URL-encodes that string and places it in a request URL. Nothing is returned to the caller of
 * PostVersionQueryRequest. TelvizaAty.gTelvizaAty must be non-null when the thread runs, since
 * only NameNotFoundException is caught around its use.
 */
package com.telviza.android.online;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.telviza.android.TelvizaAty;

import java.net.URLEncoder;

public class VersionMgr {

    /******************************************
     * 启动线程构造客户端版本查询请求
     ********************************************/
    public static void PostVersionQueryRequest() {
        QueryThread myQueryThread = new QueryThread();
        myQueryThread.start();
    }

    void myThread() {

    }

    public static class QueryThread extends Thread {
        public Handler mHandler;

        public void run() {

            String retSrc = "";
            String URL_STR = "";
            String versionName = "";
            /*************************************************************************************************
             * 取本地versionName
             *************************************************************************************************/
            try {
                PackageManager pm = TelvizaAty.gTelvizaAty
                        .getPackageManager();
                PackageInfo pinfo = pm.getPackageInfo(
                        TelvizaAty.gTelvizaAty.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {

            }

            // Reached even when the version lookup failed; versionName is then empty and av is
            // sent with no value.
            try {
                String deviceModel = android.os.Build.MODEL;
                String androidVersion = android.os.Build.VERSION.RELEASE;
                String request = String.format(
                        "pv=%s&av=%s&ost=%s" + "&osv=%s" + "&dm=%s", "1.0",
                        versionName, "1", androidVersion, deviceModel);
                // The single-argument encode escapes = and &, so the whole query becomes one param
                // value, e.g. pv%3D1.0%26av%3D2.0%26ost%3D1%26osv%3D10%26dm%3DX1.
                String paramencode = URLEncoder.encode(request);
                URL_STR = String.format("http://www.updates.example/check/versioncheck.asp?param=%s", paramencode);

            } catch (Exception ioexception) {
                retSrc = ioexception.getMessage();
            }

        }

    }
}
