package com.jaltavo.xiaotemai.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;

import java.util.HashMap;

//帮助中心
public final class HelpCenterUI extends ToolbarActivity
{
    private HashMap __$_$$cachedViewsMap;

    @SuppressLint("SetTextI18n")
    private final void showVersion()
    {
        TextView versionView = (TextView)findViewCached(R.id.tv_version);
        versionView.setText("1.3.0版本");
    }


    @Override
    public View findViewCached(int viewId)
    {
        if (this.__$_$$cachedViewsMap == null)
            this.__$_$$cachedViewsMap = new HashMap();
        View cachedView = (View)this.__$_$$cachedViewsMap.get(viewId);
        if (cachedView == null)
        {
            cachedView = findViewById(viewId);
            this.__$_$$cachedViewsMap.put(viewId, cachedView);
        }
        return cachedView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        setToolbarTitle("帮助中心");
        setToolbarColor(R.color.red_ff5944);
        setRightTitle("反馈", FeedbackClickListener.INSTANCE);
        showVersion();
    }
}
