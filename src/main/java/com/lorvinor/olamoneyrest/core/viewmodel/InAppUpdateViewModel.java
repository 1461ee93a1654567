/*
 * Runs Play in-app updates and mirrors their progress into both the persisted session status and
 * LiveData for the screen. lookForUpdate checks at most once every six hours. It starts an
 * immediate flow for high-priority updates; otherwise it stores the info and posts 100 so the
 * screen can offer a flexible download. The screen feeds activity results back through
 * onUserAction. An accepted flexible download sets 102 and registers the install listener, which
 * moves the status to 101 once downloaded. completeUpdate then posts 105 and lets the manager
 * install.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class InAppUpdateViewModel extends AndroidViewModel {

    public static final int FLEXIBLE_UPDATE_REQUEST_CODE = 666;
    public static final int IMMEDIATE_UPDATE_REQUEST_CODE = 667;
    /**
     * A Play updatePriority above 3, that is 4 or 5, gets the immediate flow when that type is
     * allowed.
     */
    private static final int INAPP_UPDATE_PRIORITY_MILD = 3;

    private OMSessionInfo mSessionInfo;
    private AppUpdateInfo mAppUpdateInfo;
    private AppUpdateManager mAppUpdateManager;
    private MutableLiveData<Integer> mUpdateStatus;

    public InAppUpdateViewModel(@NonNull Application application) {
        super(application);
        try {
            mSessionInfo = OMSessionInfo.getInstance();
            mAppUpdateManager = AppUpdateManagerFactory.create(application);
            mUpdateStatus = new MutableLiveData<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<Integer> getUpdateStatusLiveData() {
        return mUpdateStatus;
    }

    public void lookForUpdate(Activity caller) {
        // A downloaded update waiting to install is announced again on every call, without
        // contacting Play.
        if (mSessionInfo.getInAppUpdateStatus() == 101) {
            mUpdateStatus.postValue(101);
            return;
        }
        // 6 * 3600 * 1000 is 21,600,000 ms. The check is also skipped while a flexible download is
        // in progress (102).
        if (System.currentTimeMillis() - mSessionInfo.getLastUpdateCheckTimeStamp() >= 6 * 3600 * 1000
                && mSessionInfo.getInAppUpdateStatus() != 102) {
            mAppUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            mSessionInfo.setInAppUpdateStatus(101);
                            mUpdateStatus.postValue(101);
                        } else if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // If an in-app update is already running, resume the update
                            startUpdate(AppUpdateType.IMMEDIATE, appUpdateInfo, caller);
                        } else if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE) {
                            // Priority 5 with IMMEDIATE allowed goes straight to the blocking
                            // flow; priority 2, or 5 without IMMEDIATE allowed, falls back to the
                            // flexible prompt.
                            if (appUpdateInfo.updatePriority() > INAPP_UPDATE_PRIORITY_MILD &&
                                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                EventTagger.tagInAppUpdateAvailableShown("immediate");
                                startUpdate(AppUpdateType.IMMEDIATE, appUpdateInfo, caller);
                            } else {
                                // Kept for startFlexibleUpdate, which reuses this info when the
                                // user accepts the prompt.
                                mAppUpdateInfo = appUpdateInfo;
                                mSessionInfo.setInAppUpdateStatus(100);
                                mUpdateStatus.postValue(100);
                            }
                        }
                    });
            // Saved when the request is issued, not when it succeeds, so a lookup that fails also
            // waits six hours before the next try.
            mSessionInfo.saveUpdateCheckTimeStamp(System.currentTimeMillis());
        }
    }

    public void listenForUpdateStatus() {
        if (mSessionInfo.getInAppUpdateStatus() == 102) {
            startMonitoringUpdateStatus();
        }
    }

    public void startFlexibleUpdate(Activity caller) {
        EventTagger.tagInAppUpdateDownloadClicked();
        // lookForUpdate must already have posted 100, since that branch is the only place
        // mAppUpdateInfo is set.
        startUpdate(AppUpdateType.FLEXIBLE, mAppUpdateInfo, caller);
    }

    public void completeUpdate() {
        EventTagger.tagInAppUpdateRestartClicked();
        // Status 105 is saved and posted before completeUpdate, which restarts the app to install
        // the update.
        mSessionInfo.setInAppUpdateStatus(105);
        mUpdateStatus.postValue(105);
        mAppUpdateManager.completeUpdate();
    }

    public void onUserAction(int requestCode, int result) {
        if (requestCode == FLEXIBLE_UPDATE_REQUEST_CODE) {
            if (result == Activity.RESULT_OK) {
                mSessionInfo.setInAppUpdateStatus(102);
                startMonitoringUpdateStatus();
                EventTagger.tagInAppUpdateDownloadStarted("flexible");
            }
        } else {
            // Any request code other than 666 is treated as the immediate flow.
            if (result == Activity.RESULT_OK) {
                // Back-dating the time stamp by six hours makes the next lookForUpdate check again
                // at once, which resumes an immediate update that is still in progress.
                mSessionInfo.saveUpdateCheckTimeStamp(System.currentTimeMillis() - 6 * 3600 * 1000);
                EventTagger.tagInAppUpdateDownloadStarted("immediate");
            }
        }
    }

    private void startUpdate(int updateType, AppUpdateInfo updateInfo, Activity caller) {
        // Distinct request codes, 666 and 667, let onUserAction tell the two flows apart.
        int requestCode = (updateType == AppUpdateType.FLEXIBLE) ? FLEXIBLE_UPDATE_REQUEST_CODE : IMMEDIATE_UPDATE_REQUEST_CODE;
        try {
            mAppUpdateManager.startUpdateFlowForResult(updateInfo, updateType, caller, requestCode);
        } catch (IntentSender.SendIntentException e) {
            // Update flow could not be started.
        }
    }

    private void startMonitoringUpdateStatus() {
        mAppUpdateManager.registerListener(mInstallStateUpdatedListener);
    }

    private void stopMonitoringUpdateStatus() {
        mAppUpdateManager.unregisterListener(mInstallStateUpdatedListener);
    }

    @Override
    protected void onCleared() {
        // Unregistering here stops the manager from calling back into a cleared ViewModel.
        stopMonitoringUpdateStatus();
        super.onCleared();
    }

    /**
     * Held in one field so the same instance is both registered and unregistered.
     */
    private final InstallStateUpdatedListener mInstallStateUpdatedListener = installState -> {
        // A failed or canceled download returns the state to 100. Other install states are
        // ignored. The listener removes itself at the first DOWNLOADED, FAILED or CANCELED.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            mSessionInfo.setInAppUpdateStatus(101);
            stopMonitoringUpdateStatus();
            mUpdateStatus.postValue(101);
        } else if (installState.installStatus() == InstallStatus.FAILED
                || installState.installStatus() == InstallStatus.CANCELED) {
            mSessionInfo.setInAppUpdateStatus(100);
            stopMonitoringUpdateStatus();
        }
    };
}
