/*
 * Keeps the instructions screen's terms checkbox and proceed button in two-way sync with the view
 * model's termsCheckValue, an ObservableBoolean. setVm, an observed change of that boolean and
 * invalidateAll each set a bit in mDirtyFlags and request a rebind. executeBindings takes and
 * clears the bits, reads the boolean once and applies it to the checkbox, the button's enabled
 * state and its alpha. The inverse listener writes user clicks back into the same boolean, which
 * marks the binding dirty again.
 */
package evmevel.activeliveliness.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import evmevel.activeliveliness.android.BR;
import evmevel.activeliveliness.android.R;

public class LivelinessFragmentDetectionInstructionsBindingImpl extends LivelinessFragmentDetectionInstructionsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids listed here fill slots 3 to 9 of the array from mapBindings; slots 0 to 2 come from
        // the tags the constructor later clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pr_loading, 3);
        sViewsWithIds.put(R.id.cl_instructions_main, 4);
        sViewsWithIds.put(R.id.tv_instruction_title, 5);
        sViewsWithIds.put(R.id.tv_instruction_desc, 6);
        sViewsWithIds.put(R.id.tv_terms_conditions, 7);
        sViewsWithIds.put(R.id.tv_powered_by, 8);
        sViewsWithIds.put(R.id.tv_evmevel, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts with every bit set so a new binding reports pending work at once; 0x1 means
     * termsCheckValue changed, 0x2 a new model, 0x4 a full invalidation.
     */
    private long mDirtyFlags = -1L;

    public LivelinessFragmentDetectionInstructionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private LivelinessFragmentDetectionInstructionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field 0 is termsCheckValue, registered in
        // executeBindings.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            );
        this.btnProceed.setTag(null);
        this.cbTermsAndConditions.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 instead of OR-ing is enough, since 0x4 passes both the 0x7 and the
                // 0x4 checks in executeBindings and so rebinds the values and the listener.
                mDirtyFlags = 0x4L;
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

    /**
     * Accepts only BR.vm and returns false for any other id; a value of another type fails the
     * cast with ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((evmevel.activeliveliness.android.ui.facedetection.FragmentInstructionsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable evmevel.activeliveliness.android.ui.facedetection.FragmentInstructionsViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmTermsCheckValue((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmTermsCheckValue(androidx.databinding.ObservableBoolean VmTermsCheckValue, int fieldId) {
        // ObservableBoolean reports set calls with BR._all, so only that id marks bit 0x1;
        // returning true tells the caller a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under one lock means a change that lands during this
            // pass sets a fresh bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet = false;
        float btnProceedandroidAlphaTermsChecked = 0f;
        androidx.databinding.ObservableBoolean VmTermsCheckValue = null;
        evmevel.activeliveliness.android.ui.facedetection.FragmentInstructionsViewModel Vm = mVm;

        // 0x7 is 0x1 | 0x2 | 0x4, so any of the three causes makes the value be read again.
        if ((dirtyFlags & 0x7L) != 0) {



                if (Vm != null) {
                    // read Vm.termsCheckValue
                    VmTermsCheckValue = Vm.getTermsCheckValue();
                }
                // Moves the observer onto the current boolean, or drops it when that is null, so
                // its later changes reach onFieldChange as field 0.
                updateRegistration(0, VmTermsCheckValue);


                // A null model or null boolean leaves the value false, which disables the button.
                if (VmTermsCheckValue != null) {
                    // read Vm.termsCheckValue.get()
                    androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet = VmTermsCheckValue.get();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet ? 1.0f : 0.5f
                btnProceedandroidAlphaTermsChecked = ((androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet) ? (1.0f) : (0.5f));
        }
        // Example: true gives alpha 1.0f, an enabled button and a checked box; false gives alpha
        // 0.5f, a disabled button and an unchecked box.
        if ((dirtyFlags & 0x7L) != 0) {

            // View.setAlpha exists only from API 11.
            if (getBuildSdkInt() >= 11) {
                this.btnProceed.setAlpha(btnProceedandroidAlphaTermsChecked);
            }
            this.btnProceed.setEnabled(androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbTermsAndConditions, androidxDatabindingViewDataBindingSafeUnboxVmTermsCheckValueGet);
        }
        // The inverse listener is attached only on a full invalidation, not on each value change.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.cbTermsAndConditions, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbTermsAndConditionsandroidCheckedAttrChanged);
        }
    }
    // Listener Stub Implementations
    private androidx.databinding.InverseBindingListener cbTermsAndConditionsandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Writes the new checked state into termsCheckValue, whose change notice then rebinds the
        // button's alpha and enabled state; with a null model or boolean the click is not stored.
        @Override
        public void onChange() {
            // Inverse of Vm.termsCheckValue.get()
            //         is Vm.termsCheckValue.set((boolean) callbackArg_0)
            boolean callbackArg_0 = cbTermsAndConditions.isChecked();
            // localize variables for thread safety
            // Vm
            evmevel.activeliveliness.android.ui.facedetection.FragmentInstructionsViewModel Vm = mVm;
            // Vm != null
            boolean VmJavaLangObjectNull = false;
            // Vm
            VmJavaLangObjectNull = (Vm) != (null);
            if (VmJavaLangObjectNull) {
                // Vm.termsCheckValue
                androidx.databinding.ObservableBoolean VmTermsCheckValue = Vm.getTermsCheckValue();
                // Vm.termsCheckValue != null
                boolean VmTermsCheckValueJavaLangObjectNull = false;
                // Vm.termsCheckValue
                VmTermsCheckValueJavaLangObjectNull = (VmTermsCheckValue) != (null);
                if (VmTermsCheckValueJavaLangObjectNull) {
                    // Vm.termsCheckValue.set(callbackArg_0)
                    VmTermsCheckValue.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
}
