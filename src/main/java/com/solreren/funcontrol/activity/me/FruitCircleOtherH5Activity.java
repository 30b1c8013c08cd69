/*
 * Shows a web page whose URL comes from FruitCircleOtherH5ViewModel, chosen by the "h5_type"
 * extra. onCreate reads the extras, binds JmGoWebBase to the progress bar and web view, then
 * registers the LiveData observer before init requests the URL. For type "logoff", the observer
 * appends the user id, account, mobile, access token and a timestamp as query parameters before
 * loading. "customerService" keeps the toolbar and shows the passed title. Every other type hides
 * the toolbar and lets the page close the screen through the "app_page_back" bridge handler.
 */
package com.solreren.funcontrol.activity.me;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.solreren.base.JGTextBoldView;
import com.solreren.bean.UserInfoBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.viewmodel.FruitCircleOtherH5ViewModel;
import com.solreren.funcontrol.web.JmGoWebBase;
import com.solreren.funcontrol.web.JmGoWebBaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.manager.JGMeManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class FruitCircleOtherH5Activity extends JmGoWebBaseActivity {
    private JmGoWebBase jmGoWebBase = new JmGoWebBase();
    private String type;
    private String mTitleStr;
    private FruitCircleOtherH5ViewModel viewModel;
    private ImageView iv_BackArrow;
    private JGTextBoldView tv_Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruit_circle_other_h5);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            type = extras.getString("h5_type");
            mTitleStr = extras.getString("act_title");
        }
        // Must run before any URL is loaded, because setLoadUrl configures and loads through this
        // same JmGoWebBase.
        jmGoWebBase.setActivity(this, findViewById(R.id.progressBar));
        // webView is a field of JmGoWebBaseActivity; it has to be set before init registers the
        // bridge handler and before any URL arrives.
        webView = findViewById(R.id.webview_provacy);
        // The observer is registered before init calls getServiceData, so the result is observed
        // before it is requested.
        initViewModel();
        init();
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(FruitCircleOtherH5ViewModel.class);
        viewModel.getmResultLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String url) {
                // Only the "logoff" page gets user parameters; every other type loads the URL
                // exactly as returned.
                if (TextUtils.equals("logoff", type)) {
                    // Chooses the separator: a URL ending in "page?a=1" becomes "page?a=1&uid=…",
                    // while one ending in "page" becomes "page?uid=…".
                    boolean data = checkUrlParameters(url);
                    UserInfoBean bean = JGMeManager.getInstance().getUserInfoBean();
                    // An unstored token is sent as an empty "token=" value.
                    String accessToken = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
                    StringBuilder builder = new StringBuilder();
                    if (data) {
                        builder.append(url);
                        builder.append("&");
                    } else {
                        builder.append(url);
                        builder.append("?");
                    }
                    builder.append("uid=");
                    builder.append(bean.getUserId());
                    builder.append("&account=");
                    builder.append(bean.getAccount());
                    builder.append("&mobile=");
                    builder.append(bean.getMoblie());
                    builder.append("&token=");
                    builder.append(accessToken);

                    builder.append("&ts=");
                    // Current time in milliseconds, so each load of the logoff page gets a new
                    // URL.
                    builder.append(System.currentTimeMillis());
                    url = builder.toString();
                }
                setLoadUrl(url);
            }
        });
    }

    /**
     * 判断 URL 中是否含有参数
     *
     * @param url 输入的URL
     * @return true-> 有参数；false-> 没有参数
     */
    private boolean checkUrlParameters(String url) {
        // Returns true only when Uri.getQuery is non-null; a null URL or a parse exception gives
        // false, so "?" is used.
        boolean hasParameters = false;
        if (url == null) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            if (query != null) {
                hasParameters = true;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return hasParameters;
    }

    private void init() {
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        tv_Title = findViewById(R.id.tv_Title);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        LinearLayout back_layout = findViewById(R.id.back_layout_icon);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                finish();
            }
        });
        // Pushes the toolbar down by dp_15 plus the status bar height; the cast assumes
        // LinearLayout params, and any exception just leaves the layout unchanged.
        try {
            ViewGroup toolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            toolbar.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("customerService".equals(type)) {
            ImmersionBar.with(FruitCircleOtherH5Activity.this).statusBarDarkFont(true, 0.2f).init();
            tv_Title.setText(mTitleStr);
        } else {
            ImmersionBar.with(FruitCircleOtherH5Activity.this).statusBarDarkFont(true, 0.2f).init();
            findViewById(R.id.tb_Toolbar_icon).setVisibility(View.GONE);
            // liveimg is looked up with a null check, so the same code works with a layout that
            // lacks it.
            if (findViewById(R.id.liveimg) != null) {
                findViewById(R.id.liveimg).setVisibility(View.VISIBLE);
            }
            // The page can close the screen itself by calling this bridge handler, since the
            // toolbar and its back button are hidden in this branch.
            webView.registerHandler("app_page_back", (data, function) -> {
                hideKeyBoard();
                finish();
            });
        }
        // Starts the URL request; the answer comes back only through the observer set up in
        // initViewModel.
        viewModel.getServiceData(type);
    }

    private void setLoadUrl(String h5Url) {
        String url = h5Url;
        // An empty URL loads nothing; otherwise the web config and file chooser are set up again
        // before every load.
        if (!"".equals(url)) {
            jmGoWebBase.setWebConfig(webView);
            jmGoWebBase.setSelectFile();
            jmGoWebBase.setLoadUrl(webView, url, "from " + getClass());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void hideKeyBoard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token to dismiss the soft keyboard before the screen
        // closes.
        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
