/*
 * Performs the two HTTP GET requests used by the view models and reports each through the callback
 * stored for it. getFeedBackData returns the "feedback" string from the response's "data" object,
 * or an empty string on failure. getThemeActivity parses the whole "data" object into a
 * ThemeActivityBean with Gson and returns null whenever the request or parsing fails. Each field
 * keeps the latest callback, so a second call on the same instance replaces the first one's
 * receiver.
 */
package com.solreren.funcontrol.activity.viewmodel;

import com.google.gson.Gson;
import com.solreren.bean.ThemeActivityBean;
import com.solreren.config.JGNetAddress;
import com.solreren.network.net.JGHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMode {
    /**
     * Read by the HTTP callbacks when they fire, so the value it holds at that moment is the one
     * that gets the result.
     */
    private FruitCircleOtherH5ViewModel.ServiceCallback mServiceCallback;
    private ArwenThemeViewModel.ServiceCallback themeActivityCallback;

    public void getFeedBackData(FruitCircleOtherH5ViewModel.ServiceCallback feedBackCallback) {
        mServiceCallback = feedBackCallback;

        // The null second argument means no extra parameters are sent with the request.
        JGHttpRequest.getInstance().requestGet(JGNetAddress.HOST_FEED_BACK_URL, null, new JGHttpRequest.RequestJsonCallback() {
            @Override
            public void onSuccess(String url, JSONObject jsObject) {
                // Without a "data" key, or without a "feedback" string, an empty string is reported.
                // JSON errors are logged.
                if (jsObject.has("data")) {
                    try {
                        JSONObject data = jsObject.getJSONObject("data");
                        String feedBackUrl = data.getString("feedback");
                        if (null != mServiceCallback) {
                            // The null check means a missing callback silently drops the result.
                            mServiceCallback.getResult(feedBackUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack("");
                    }
                } else {
                    callBack("");
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
                callBack("");
            }
        });
    }

    public void getThemeActivity(ArwenThemeViewModel.ServiceCallback callback) {
        themeActivityCallback = callback;
        JGHttpRequest.getInstance().requestGet(JGNetAddress.HOST_THEME_ACTIVITY, null, new JGHttpRequest.RequestJsonCallback() {
            @Override
            public void onSuccess(String url, JSONObject jsObject) {
                if (jsObject.has("data")) {
                    try {
                        JSONObject data = jsObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the "data" object's fields onto the bean by its own rules,
                        // with no manual field checks here.
                        ThemeActivityBean themeActivityBean = gson.fromJson(data.toString(), ThemeActivityBean.class);
                        if (null != themeActivityCallback) {
                            themeActivityCallback.getResult(themeActivityBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (null != themeActivityCallback) {
                            // null is the failure signal; ArwenThemeViewModel passes it on to its
                            // LiveData unchanged.
                            themeActivityCallback.getResult(null);
                        }
                    }
                } else if (null != themeActivityCallback) {
                    // A response without "data" is treated like a failure, not as an empty bean.
                    themeActivityCallback.getResult(null);
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
                if (null != themeActivityCallback) {
                    // A transport failure is reported the same way, so callers cannot tell it
                    // apart from a parse failure.
                    themeActivityCallback.getResult(null);
                }
            }
        });
    }


    /**
     * Reached only from the feedback failure paths.
     */
    private void callBack(String url) {
        if (null != mServiceCallback) {
            mServiceCallback.getResult(url);
        }
    }
}
