/*
 * Converts dp to pixels and reports screen size and status bar height through one shared instance
 * that keeps the application context from the first getInstance call. Density and sizes are read
 * from the display metrics on every call, so they follow configuration changes.
 */
package com.jaltavo.xiaotemai.util;

import android.content.Context;

import java.lang.reflect.Field;

public class DisplayUtil {


    /**
     * Created once, so the context passed to later getInstance calls is ignored.
     */
    private static DisplayUtil instance;

    private Context appContext;

    private DisplayUtil(Context context){
        appContext=context.getApplicationContext();
    }

    public static DisplayUtil getInstance(Context context){
        if(instance==null){
            instance=new DisplayUtil(context);
        }
        return instance;
    }
    // dp转换为px
    public int dpToPx( int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * getDensity(appContext) + 0.5);
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * 反射来获取状态栏的高度
     *
     * @return 状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimen).toString());
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the internal dimen class or field cannot be read, so callers must treat a
        // negative height as unknown.
        return -1;
    }

    public int getScreenWidth(){
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }
    public int getScreenHeight(){
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }
}
