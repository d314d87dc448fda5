/*
 * Sets up the application process. onCreate stores the application context in a static field,
 * installs this object as the default handler for uncaught exceptions, initializes JPush with
 * debug logging and calls MultiDex.install. When an uncaught exception occurs, the handler logs
 * the throwable in several forms, starts LoginActivity in a new cleared task, and then kills the
 * process. serverUrl is read once, when the class loads, from the server.url system property.
 */
package com.solnefen.xinglian;

import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Assigned in onCreate and null before that.
     */
    public static Context appContext;
    public static boolean isDebugMode;

    // the vendor server; a run points it elsewhere with -Dserver.url
    public static String serverUrl = System.getProperty("server.url", "http://server.example:53390/wearable");

    public static Context getAppContext() {
        return appContext;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


    @Override
    public void onCreate() {
        Logger.d("JIGUANG-Example", "[ExampleApplication] onCreate");
        super.onCreate();

        appContext = getApplicationContext();
        // Installed after appContext is set, so the handler covers the rest of startup.
        Thread.setDefaultUncaughtExceptionHandler(this);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);//初始化JPush推送服务

        MultiDex.install(this);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Log.e("throwable", "==" + e.getCause());
        Log.e("throwable2", "==" + e.getLocalizedMessage());
        Log.e("throwable3", "==" + e.getMessage());


        Log.e("throwable5", "==" + Arrays.toString(e.getStackTrace()));
        Log.e("throwable7", "==" + e);
        Log.e("throwable8", "==" + Log.getStackTraceString(e));


        // For an InvocationTargetException with a non-null target, logs the wrapped exception's
        // message instead of the wrapper's. For example, a wrapped IllegalStateException("x") logs
        // "x".
        String s = e instanceof InvocationTargetException
                && ((InvocationTargetException) e).getTargetException() != null
                ? ((InvocationTargetException) e).getTargetException().getMessage() : e.getMessage();
        Log.e("throwable6", t.toString() + "==" + s);
        Intent intent = new Intent(this, LoginActivity.class);

        //启动新的任务栈,不添加就无法重启
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The login screen is started before the process is killed.
        startActivity(intent);
        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // Exits the JVM in case killProcess has not yet ended the process.
        System.exit(0);
    }

}
