/*
 * Holds one Boolean LiveData that observers read as a dismiss request: dismissDialog sets it to
 * true and resetDismissDialog sets it to false. setValue must be called on the main thread.
 */
package com.galbevel.gotservices.dialogfragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DialogViewModel extends ViewModel {
    private MutableLiveData<Boolean> dismissRequested = new MutableLiveData<>();

    public void dismissDialog() {
        dismissRequested.setValue(true);
    }

    public LiveData<Boolean> getDismissDialog() {
        return dismissRequested;
    }

    public void resetDismissDialog() {
        dismissRequested.setValue(false);
    }
}
