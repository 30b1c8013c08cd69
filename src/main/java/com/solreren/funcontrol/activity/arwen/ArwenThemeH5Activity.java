/*
 * Web screen that shows a page in a WebView under a title bar. The caller passes "title" and "url"
 * intent extras; the title goes into the bar and the URL is loaded through the JmGoWebBase helper.
 * onCreate must bind webView, a field inherited from JmGoWebBaseActivity, and give the helper this
 * activity and the progress bar before init runs, because init ends by configuring and loading
 * that WebView.
 */
package com.solreren.funcontrol.activity.arwen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solreren.base.JGTextBoldView;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.web.JmGoWebBase;
import com.solreren.funcontrol.web.JmGoWebBaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class ArwenThemeH5Activity extends JmGoWebBaseActivity {
    /**
     * Helper that configures the WebView and loads URLs into it; each activity instance creates
     * its own.
     */
    private JmGoWebBase jmGoWebBase = new JmGoWebBase();
    private ImageView iv_BackArrow;
    private JGTextBoldView tv_Title;
    private LinearLayout back_layout;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arwen_theme_h5);
        webView = findViewById(R.id.webview_provacy);
        jmGoWebBase.setActivity(this, findViewById(R.id.progressBar));
        init();
    }

    private void init() {
        ImmersionBar.with(this).
            statusBarDarkFont(true, 0.2f).
            init();
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        tv_Title = findViewById(R.id.tv_Title);
        back_layout = findViewById(R.id.back_layout);
        iv_BackArrow.setImageResource(R.mipmap.device_back);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            ViewGroup vg = findViewById(R.id.tb_Toolbar_left);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vg.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            vg.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing extras leave the fields null, and the checks below turn null into an empty
        // string, so setText and setLoadUrl always get a non-null value.
        if (getIntent() != null) {
            if (getIntent().hasExtra("title")){
                title = getIntent().getExtras().getString("title");
            }
            if (getIntent().hasExtra("url")){
                url = getIntent().getExtras().getString("url");
            }
        }
        if (title == null){
            title = "";
        }
        if (url == null){
            url = "";
        }
        tv_Title.setText(title);
        setLoadUrl(url);
    }


    private void setLoadUrl(String url) {
          // An empty URL skips both configuration and loading, which leaves the WebView blank
          // while the title still shows.
          if (!"".equals(url)){
              jmGoWebBase.setWebConfig(webView);
              // The last argument reads like "from class
              // com.solreren.funcontrol.activity.arwen.ArwenThemeH5Activity", because Class.toString()
              // prefixes "class ".
              jmGoWebBase.setLoadUrl(webView , url ,"from "+ getClass());
          }
    }

}
