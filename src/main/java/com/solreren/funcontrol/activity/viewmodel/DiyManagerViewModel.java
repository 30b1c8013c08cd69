/*
 * Publishes the DIY child pages held by JGArwenManager. Observers read getmResultLiveData, and
 * each getServiceData call sets it to the manager's current list on the calling thread.
 */
package com.solreren.funcontrol.activity.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;

import java.util.List;

public class DiyManagerViewModel extends ViewModel {
    private MutableLiveData<List<DiyChlidPage>> mResultLiveData;

    public DiyManagerViewModel() {
        mResultLiveData = new MutableLiveData<>();
    }

    public void getServiceData() {
        // setValue must run on the main thread, and it notifies observers even when the list is
        // unchanged.
        mResultLiveData.setValue(JGArwenManager.getInstance().getDiyChildPages());
    }

    public MutableLiveData<List<DiyChlidPage>> getmResultLiveData() {
        return mResultLiveData;
    }
}
