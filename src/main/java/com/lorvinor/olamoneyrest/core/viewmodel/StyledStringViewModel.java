/*
 * Holds a StyledStringUrlModel in LiveData that is created with the ViewModel. It is returned as
 * MutableLiveData, so callers can both set and observe it; nothing here writes to it.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;

public class StyledStringViewModel extends AndroidViewModel {
    private MutableLiveData<StyledStringUrlModel> mClickedUrl;

    public StyledStringViewModel(@NonNull Application application) {
        super(application);
        mClickedUrl = new MutableLiveData<>();
    }

    public MutableLiveData<StyledStringUrlModel> getUrlLiveData() {
        return mClickedUrl;
    }
}
