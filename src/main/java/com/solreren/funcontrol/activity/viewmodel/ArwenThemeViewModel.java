/*
 * Supplies an Arwen theme screen with two observable values. getServiceData copies the title-image
 * list from JGArwenManager into one LiveData. getThemeActivity fetches a ThemeActivityBean through
 * RequestMode; its callback posts a message to the handler, which sets the second LiveData on the
 * thread the handler belongs to. Observers get the theme bean only after handleMessage runs, and
 * they receive null when RequestMode reports a failure.
 */
package com.solreren.funcontrol.activity.viewmodel;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solreren.bean.ArwenTitleBean;
import com.solreren.bean.ThemeActivityBean;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;

import java.util.List;

public class ArwenThemeViewModel extends ViewModel {
    private MutableLiveData<List<ArwenTitleBean>> mResultLiveData;
    private MutableLiveData<ThemeActivityBean> themeActivityBeanMutableLiveData = new MutableLiveData<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view model,
     * and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // obj is the bean given to the callback, or null when the request or parsing failed,
            // so observers must handle null.
            ThemeActivityBean themeActivityBean = (ThemeActivityBean) msg.obj;
            themeActivityBeanMutableLiveData.setValue(themeActivityBean);
        }
    };

    public ArwenThemeViewModel() {
        mResultLiveData = new MutableLiveData<>();
    }

    public void getServiceData() {
        // LiveData.setValue must run on the main thread, so this method is meant for main-thread
        // callers.
        mResultLiveData.setValue(JGArwenManager.getInstance().getTitleImages());
    }

    public MutableLiveData<List<ArwenTitleBean>> getmResultLiveData() {
        return mResultLiveData;
    }

    public void getThemeActivity() {
        // A new RequestMode per call keeps this request's callback separate from any earlier
        // request.
        RequestMode requestMode = new RequestMode();
        requestMode.getThemeActivity(new ServiceCallback() {
            @Override
            public void getResult(ThemeActivityBean themeActivityBean) {
                // 回调可能不在主线程，交由handler处理
                Message msg = handler.obtainMessage(3, themeActivityBean);
                handler.sendMessage(msg);
            }
        });
    }

    public MutableLiveData<ThemeActivityBean> getThemeActivityBeanMutableLiveData() {
        return themeActivityBeanMutableLiveData;
    }

    public interface ServiceCallback {
        void getResult(ThemeActivityBean themeActivityBean);
    }
}
