/*
 * Shows a help screen with a titled, colored toolbar and a feedback action, and fills the version
 * label with a fixed string once the layout is set.
 */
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
    private HashMap viewCache;

    @SuppressLint("SetTextI18n")
    private final void showVersion()
    {
        TextView versionView = (TextView)findViewCached(R.id.tv_version);
        versionView.setText("1.3.0版本");
    }


    /**
     * Memoizes view lookups by id in a lazily created map; a null result from findViewById is
     * stored too, so such an id is looked up again on each call.
     */
    @Override
    public View findViewCached(int id)
    {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View cachedView = (View)this.viewCache.get(id);
        if (cachedView == null)
        {
            cachedView = findViewById(id);
            this.viewCache.put(id, cachedView);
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
        // Must follow setContentView, since tv_version is only found after this layout is
        // inflated.
        showVersion();
    }
}
