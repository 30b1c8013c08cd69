/*
 * Publishes the gallery management child pages held by JGArwenManager. Observers read
 * getmResultLiveData, and each getServiceData call sets it to the manager's current list on the
 * calling thread.
 */
package com.solreren.funcontrol.activity.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solreren.arwenbean.ManaChildPage;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;

import java.util.List;

public class DigitalArtGalleryManagerViewModel extends ViewModel {
    private MutableLiveData<List<ManaChildPage>> mResultLiveData;

    public DigitalArtGalleryManagerViewModel() {
        mResultLiveData = new MutableLiveData<>();
    }

    public void getServiceData() {
        // setValue must run on the main thread, and it notifies observers even when the list is
        // unchanged.
        mResultLiveData.setValue(JGArwenManager.getInstance().getManaChildPages());
    }

    public MutableLiveData<List<ManaChildPage>> getmResultLiveData() {
        return mResultLiveData;
    }
}
