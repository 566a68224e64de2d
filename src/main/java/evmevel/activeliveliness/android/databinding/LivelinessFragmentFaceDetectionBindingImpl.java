/*
 * Concrete binding for the face detection layout that only locates views: it maps thirteen ids to
 * array slots, hands the resulting views to the base class and has no variables or observed
 * fields. Its dirty-flag bookkeeping exists only so hasPendingBindings and executeBindings follow
 * the usual rebind cycle; executeBindings just clears the flag.
 */
package evmevel.activeliveliness.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import evmevel.activeliveliness.android.R;

public class LivelinessFragmentFaceDetectionBindingImpl extends LivelinessFragmentFaceDetectionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids fill slots 1 to 13; slot 0 is the root ConstraintLayout, passed on as clMain.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_back, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_back, 3);
        sViewsWithIds.put(R.id.sv_preview, 4);
        sViewsWithIds.put(R.id.lottie_animation, 5);
        sViewsWithIds.put(R.id.preview, 6);
        sViewsWithIds.put(R.id.overlay, 7);
        sViewsWithIds.put(R.id.tv_instruction, 8);
        sViewsWithIds.put(R.id.tv_remaining_time, 9);
        sViewsWithIds.put(R.id.tv_otp, 10);
        sViewsWithIds.put(R.id.tv_powered_by, 11);
        sViewsWithIds.put(R.id.tv_evmevel, 12);
        sViewsWithIds.put(R.id.btn_capture, 13);
    }
    /**
     * Starts with all bits set; invalidateAll narrows this to 0x1, and executeBindings clears it
     * to 0.
     */
    private long mDirtyFlags = -1L;

    public LivelinessFragmentFaceDetectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots: the root plus the thirteen ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private LivelinessFragmentFaceDetectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields, since the layout binds no data.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[5]
            , (evmevel.activeliveliness.android.utils.OverlayView) bindings[7]
            , (androidx.camera.view.PreviewView) bindings[6]
            , (android.view.SurfaceView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            );
        // Clears the tag on the root used for lookup, then setRootTag stores this binding on the
        // root view.
        this.clMain.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Every id returns true and the value is not stored.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever schedules a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only resets the flags, so after a rebind hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
