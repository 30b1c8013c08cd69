/*
 * Turns a function name into a page address string published through one LiveData. Most names read
 * a value from JGMeManager straight away. "customerService" instead fetches the feedback URL
 * through RequestMode and passes it through a Handler message, so the value arrives later. Every
 * result lands in the same LiveData, so observers see whichever value was set last.
 */
package com.solreren.funcontrol.activity.viewmodel;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solreren.manager.JGMeManager;

public class FruitCircleOtherH5ViewModel extends ViewModel {
    private MutableLiveData<String> mResultLiveData;

    public FruitCircleOtherH5ViewModel() {
        mResultLiveData = new MutableLiveData<String>();
    }

    /**
     * Names are matched exactly, including "cllection"; an unknown or null name leaves the
     * LiveData unchanged.
     */
    public void getServiceData(String functionName) {
        if ("message".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getMessage());
        } else if ("cllection".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getCollection());
        } else if ("profile".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getProfile());
        } else if ("following".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getFollowing());
        } else if ("followers".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getFollowers());
        } else if ("comment".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getComment());
        } else if ("favorite".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getFavorite());
        } else if ("communication".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getCommunication());
        } else if ("notify".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getNotify());
        } else if ("customerService".equals(functionName)) {
            RequestMode requestMode = new RequestMode();
            // The result arrives asynchronously and is an empty string when the request or parsing
            // fails, so the LiveData may later be set to "".
            requestMode.getFeedBackData(new ServiceCallback() {
                @Override
                public void getResult(String url) {
                    Message msg = handler.obtainMessage(3, url);
                    handler.sendMessage(msg);
                }
            });
        } else if ("logoff".equals(functionName)) {
            mResultLiveData.setValue(JGMeManager.getInstance().getLogoff());
        }
    }

    /**
     * The handler is created with the instance, before any request can be made; its no-argument
     * form binds it to the constructing thread's Looper, so setValue runs there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            mResultLiveData.setValue(url);
        }
    };

    public MutableLiveData<String> getmResultLiveData() {
        return mResultLiveData;
    }

    public interface ServiceCallback {
        void getResult(String url);
    }
}
