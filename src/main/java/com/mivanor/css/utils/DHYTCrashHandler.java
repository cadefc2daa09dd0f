/*
 * Serves as the process-wide crash handler: once getInstance and then init(context) have run,
 * every uncaught exception lands in uncaughtException. There, a background thread shows a Toast,
 * and getCrashData reduces the stack to a type code, a frame list and a message and stores them
 * through SpUtils. The thread then sleeps two seconds, sets an alarm to relaunch MainActivity a
 * second later, and kills the process. The fields hold the context set by init and the crash data,
 * shared across these steps through the single static instance.
 */
package com.mivanor.css.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.mivanor.css.ui.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DHYTCrashHandler implements Thread.UncaughtExceptionHandler {

    // CrashHandler实例
    private static DHYTCrashHandler dhytCrashHandler;
    // 程序的Context对象
    private Context context;
    // 用来存储设备信息和异常信息
    private String app_name;
    private String app_version;
    private String device_model;
    private String os_version;
    private String api_name = ConstantUtils.base_url_host;
    private String api_info = "";//存json
    private String err_msg;//错误消息描述
    /**
     * Defaults to type "2" with the code below, and these are kept when no frame matches either
     * package prefix in getCrashData.
     */
    private String err_type = "2";
    private String err_code = "com.dhyt.ejianli";
    public void init(Context context) {
        this.context = context;
        // Registers the static instance rather than this, so getInstance must have been called
        // first or null is installed.
        Thread.setDefaultUncaughtExceptionHandler(dhytCrashHandler);
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static synchronized DHYTCrashHandler getInstance() {
        if (dhytCrashHandler != null) {
            return dhytCrashHandler;
        } else {
            dhytCrashHandler = new DHYTCrashHandler();
            return dhytCrashHandler;
        }
    }

    /**
     *
     * uncaughtException 回调函数
     *
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && dhytCrashHandler != null) {
            dhytCrashHandler.uncaughtException(thread, ex);
        } else {
            //获取异常信息
            getCrashData(ex);
            // The pause gives the Toast thread time to show its message before the process is
            // killed below.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("error", "error : ", e);
            }

            // 退出程序
            // 创建你的应用打开的第一个Activity的Intent
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            // 创建启动你的Activity的PendingIntent
            PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // 获取系统AlarmManager对象 用于定时重启程序
            AlarmManager mgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // 1秒种钟后重启应用
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent);
            // 结束进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @SuppressLint("NewApi")
    private void getCrashData(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();

        // 没有cause时使用异常本身的堆栈
        Throwable cause = ex.getCause();
        // With a cause, only the cause's frames are scanned; otherwise the thrown exception's own
        // frames are used.
        StackTraceElement[] stacks = (cause != null ? cause : ex).getStackTrace();
        StringBuffer all_stacks = new StringBuffer();
        List<String> em_error = new ArrayList<String>();
        List<String> em_dhyt = new ArrayList<String>();
        // Each frame string is sorted by prefix; for example "com.easemob.Foo.bar(Foo.java:12)"
        // goes to em_error.
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].toString().startsWith("com.easemob")){
                em_error.add(stacks[i].toString());
            }else if(stacks[i].toString().startsWith("com.dhyt.ejianli")){
                em_dhyt.add(stacks[i].toString());
            }else if(stacks[i].toString().contains("Caused by")){
                err_msg = stacks[i].toString();
            }
        }
        // Easemob frames take precedence over app frames: the type becomes "3" and the code is the
        // list text, such as "[a, b]".
        if (em_error != null && em_error.size() > 0){
            err_type = "3";
            err_code = em_error.toString();
        }else if (em_dhyt != null && em_dhyt.size() > 0){
            err_type = "2";
            err_code = em_dhyt.toString();
        }
        // Whatever the loop set, the message ends up as the localized message or, when that is
        // null, the exception's toString.
        err_msg = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
        ex.printStackTrace();
        SpUtils.getInstance(context).save(SpUtils.ERR_CODE, err_code);
        SpUtils.getInstance(context).save(SpUtils.ERR_TYPE, err_type);
        SpUtils.getInstance(context).save(SpUtils.ERR_MSG, err_msg);
    }

    /**
     * 自定义错误处理,显示异常提示.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // The crashing thread may be the main thread, so a new thread needs its own Looper
                // for the Toast, and loop keeps that thread running so the Toast can appear.
                Looper.prepare();
                Toast.makeText(context.getApplicationContext(), "很抱歉,程序出现异常,即将退出.",
                        Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();

        // Only a null exception is reported as unhandled.
        return true;
    }
}
