/*
 * Maps the eight ids through mapBindings into an array whose index 0 is the root, and hands the
 * views to the base class in its parameter order. It keeps vm in mVm, set through setVm or the
 * generic setVariable. mDirtyFlags only records whether a rebind is pending.
 */
package evmevel.activeliveliness.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import evmevel.activeliveliness.android.BR;
import evmevel.activeliveliness.android.R;

/**
 * The layout binds no expression: vm is kept for the screen, and binding only maps the views.
 */
public class LivelinessFragmentVerificationSuccessBindingImpl extends LivelinessFragmentVerificationSuccessBinding  {

    /**
     * Null because the layout includes no other layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Indices match the casts in the constructor; the root is index 0.
        sViewsWithIds.put(R.id.pr_loading, 1);
        sViewsWithIds.put(R.id.cl_verification_main, 2);
        sViewsWithIds.put(R.id.cl_success_main, 3);
        sViewsWithIds.put(R.id.lottie_success_animation, 4);
        sViewsWithIds.put(R.id.tv_success_title, 5);
        sViewsWithIds.put(R.id.tv_success_desc, 6);
        sViewsWithIds.put(R.id.tv_error_code, 7);
        sViewsWithIds.put(R.id.btn_back_to_home, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * All bits are set from the start, so hasPendingBindings is true until executeBindings first
     * runs.
     */
    private long mDirtyFlags = -1L;

    public LivelinessFragmentVerificationSuccessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots for indices 0 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private LivelinessFragmentVerificationSuccessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order, not the index order:
        // btnBackToHome is bindings[8] and prLoading is bindings[1].
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.ProgressBar) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the layout tag that the mapper used to pick this class; setRootTag then marks the
        // root as owned by this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // invalidateAll sets only this bit and setVm sets none, so a new vm on its own
                // schedules no rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // For BR.vm the value is cast, so a view model of another type throws ClassCastException.
        if (BR.vm == variableId) {
            setVm((evmevel.activeliveliness.android.ui.facedetection.VerificationSuccessViewModel) variable);
        }
        else {
            // False reports that the id is not a variable of this layout, BR._all for example.
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable evmevel.activeliveliness.android.ui.facedetection.VerificationSuccessViewModel Vm) {
        // Stores the value only: nothing is observed and no rebind is requested, so the views do
        // not change.
        this.mVm = Vm;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so there is no field change to act on.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound from vm, so this only clears the pending flag.
            mDirtyFlags = 0;
        }
    }
}
