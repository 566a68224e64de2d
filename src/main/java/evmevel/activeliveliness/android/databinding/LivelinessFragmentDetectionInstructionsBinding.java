/*
 * Base for the two bindings of the detection instructions screen, one per resource variant. It
 * holds the nine views that both variants provide and the vm variable, and leaves setVm to each
 * Impl. Inflating or binding goes through the layout id and the module's mapper, which returns the
 * default or the sw600dp Impl by the root's tag, so callers only ever see this type.
 */
package evmevel.activeliveliness.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import evmevel.activeliveliness.android.R;
import evmevel.activeliveliness.android.ui.facedetection.FragmentInstructionsViewModel;

/**
 * View holder for liveliness_fragment_detection_instructions (and its sw600dp variant, bound by
 * LivelinessFragmentDetectionInstructionsBindingSw600dpImpl), with the vm variable.
 */
public abstract class LivelinessFragmentDetectionInstructionsBinding extends ViewDataBinding {
  /**
   * Final and set once in the constructor, so each field refers to the same view for the binding's
   * whole life.
   */
  @NonNull
  public final AppCompatButton btnProceed;

  @NonNull
  public final AppCompatCheckBox cbTermsAndConditions;

  @NonNull
  public final ConstraintLayout clInstructionsMain;

  @NonNull
  public final ProgressBar prLoading;

  @NonNull
  public final AppCompatTextView tvInstructionDesc;

  @NonNull
  public final AppCompatTextView tvInstructionTitle;

  @NonNull
  public final AppCompatTextView tvPoweredBy;

  @NonNull
  public final AppCompatTextView tvEvmevel;

  @NonNull
  public final TextView tvTermsConditions;

  /**
   * Written only through setVm, which each Impl supplies; getVm reads it back and is null until a
   * view model is set.
   */
  @Bindable
  protected FragmentInstructionsViewModel mVm;

  /**
   * _localFieldCount comes from the Impl and sizes the slots for observed fields.
   */
  protected LivelinessFragmentDetectionInstructionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnProceed, AppCompatCheckBox cbTermsAndConditions,
      ConstraintLayout clInstructionsMain, ProgressBar prLoading,
      AppCompatTextView tvInstructionDesc, AppCompatTextView tvInstructionTitle,
      AppCompatTextView tvPoweredBy, AppCompatTextView tvEvmevel, TextView tvTermsConditions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnProceed = btnProceed;
    this.cbTermsAndConditions = cbTermsAndConditions;
    this.clInstructionsMain = clInstructionsMain;
    this.prLoading = prLoading;
    this.tvInstructionDesc = tvInstructionDesc;
    this.tvInstructionTitle = tvInstructionTitle;
    this.tvPoweredBy = tvPoweredBy;
    this.tvEvmevel = tvEvmevel;
    this.tvTermsConditions = tvTermsConditions;
  }

  /**
   * Abstract, so each variant's Impl decides what a new view model triggers.
   */
  public abstract void setVm(@Nullable FragmentInstructionsViewModel vm);

  @Nullable
  public FragmentInstructionsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LivelinessFragmentDetectionInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses DataBindingUtil's default component, which is null unless the app set one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LivelinessFragmentDetectionInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LivelinessFragmentDetectionInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The resource system picks the sw600dp file on screens whose smallest width is at least
    // 600dp, and the Impl the mapper returns follows that choice.
    return ViewDataBinding.<LivelinessFragmentDetectionInstructionsBinding>inflateInternal(inflater, R.layout.liveliness_fragment_detection_instructions, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LivelinessFragmentDetectionInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the root gets no layout params until it is added to a
    // container.
    return ViewDataBinding.<LivelinessFragmentDetectionInstructionsBinding>inflateInternal(inflater, R.layout.liveliness_fragment_detection_instructions, null, false, component);
  }

  public static LivelinessFragmentDetectionInstructionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LivelinessFragmentDetectionInstructionsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The mapper picks the Impl by the root's tag and throws for a tag of neither variant, so the
    // cast holds for both Impls.
    return (LivelinessFragmentDetectionInstructionsBinding)bind(component, view, R.layout.liveliness_fragment_detection_instructions);
  }
}
