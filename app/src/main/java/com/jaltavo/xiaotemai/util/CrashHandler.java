/*
 * Installs itself as the default uncaught-exception handler. On a non-null crash it reports the
 * throwable through MobclickAgent, gathers the app version, channel and Build fields, and writes
 * them with the stack trace to a timestamped log file. It then waits three seconds and kills the
 * process. init must run before any crash so that context is set and the previous default handler
 * is kept. The single instance is built when the class loads, which already reads the external
 * cache directory through App.ApiHolder.
 */
package com.jaltavo.xiaotemai.util;

import android.content.Context;
import android.os.Build;

import com.jaltavo.xiaotemai.App;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Map<String, String> extraInfo = new HashMap<String, String>();

    /**
     * US locale keeps the file-name timestamp in ASCII digits whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    /**
     * Read when the singleton is constructed; setLogDir replaces it for later crashes.
     */
    private String logDir = App.ApiHolder.getInstance().getExternalCacheDir().getPath();

    /**
     * 使用单例
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 自定义错误处理
     * 如果返回true表示已经处理该异常，否则返回false
     */
    private boolean handleException(Throwable ex) {
        // Only a null throwable is declined; every other throwable is reported, described and
        // logged, and true is returned.
        if (ex == null){
            return false;
        }
        MobclickAgent.reportError(context, ex);
        // Must run before saveCrashLog, which writes out the entries this call fills in.
        collectDeviceInfo(context);
        String crashStr = saveCrashLog(ex);
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("crash", crashStr);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

    /**
     * 保存错误日志
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Each collected entry becomes a key=value line ahead of the stack trace.
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }

        String errorStr = CommonUtils.stackTraceToString(ex);
        Logger.info("errormsg = "+errorStr);
        sb.append(errorStr);

        FileOutputStream fos = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Gives names of the form crash-yyyy-MM-dd-HH-mm-ss-<epoch millis>.log; the
            // millisecond suffix keeps two crashes within the same second apart.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            fos = new FileOutputStream(new File(dir, fileName));
            fos.write(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // A failed write is only printed, and the text built above is still returned.
            e.printStackTrace();
        } finally {
        	CommonUtils.closeQuietly(fos);
        }

        return sb.toString();
    }

    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo(Context ctx) {
        String versionCode = Integer.toString(AppInfoUtil.getVersionCode(ctx));
        String versionName = AppInfoUtil.getVersionName(ctx);
        String channel = AppInfoUtil.getMetaData(ctx, "UMENG_CHANNEL");

        // Concatenating with an empty string turns a null value into the text null instead of
        // failing.
        extraInfo.put("versionCode", "" + versionCode);
        extraInfo.put("versionName", "" + versionName);
        extraInfo.put("channel", "" + channel);

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
            	//With this option, a reflected Field which enforces access control will enable/disable access checks to speed up reflected operations.
                field.setAccessible(true);
                // Build fields are static, so get takes null; a field whose value is null throws
                // on toString, is caught below and is left out.
                extraInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        //获取系统默认的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //把当前实例设为默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setLogDir(String dir) {
        logDir = dir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Hands the crash to the saved handler only when handleException declines, which happens
        // just for a null throwable; otherwise, or when no handler was saved, the process is ended
        // here.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果自定义的没处理，则交给默认的处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // MobclickAgent is told of the shutdown before killProcess and System.exit end the
            // process.
            MobclickAgent.onKillProcess(context);
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1); //kill 相关进程
        }
    }
}
