/*
 * Holds the verification success screen's eight views and its vm variable, and creates the
 * binding. Every inflate overload reaches inflateInternal with
 * R.layout.liveliness_fragment_verification_success, and bind wraps a view already inflated from
 * it. Both go through the module's mapper, which returns
 * LivelinessFragmentVerificationSuccessBindingImpl for the layout's one tag.
 */
package evmevel.activeliveliness.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import evmevel.activeliveliness.android.R;
import evmevel.activeliveliness.android.ui.facedetection.VerificationSuccessViewModel;

/**
 * View holder for liveliness_fragment_verification_success, with the vm variable.
 */
public abstract class LivelinessFragmentVerificationSuccessBinding extends ViewDataBinding {
  /**
   * Final and assigned once in the constructor, so each field names the same view for as long as
   * the binding lives.
   */
  @NonNull
  public final AppCompatButton btnBackToHome;

  @NonNull
  public final ConstraintLayout clSuccessMain;

  @NonNull
  public final ConstraintLayout clVerificationMain;

  /**
   * The Lottie view type comes from the layout, so the Lottie library must be on the classpath for
   * this class to load.
   */
  @NonNull
  public final LottieAnimationView lottieSuccessAnimation;

  @NonNull
  public final ProgressBar prLoading;

  @NonNull
  public final AppCompatTextView tvErrorCode;

  @NonNull
  public final AppCompatTextView tvSuccessDesc;

  @NonNull
  public final AppCompatTextView tvSuccessTitle;

  /**
   * Set only through setVm; getVm reads it and is null until a view model is set.
   */
  @Bindable
  protected VerificationSuccessViewModel mVm;

  /**
   * The Impl's casts from its bindings array must follow this parameter order; the Impl passes 0
   * for _localFieldCount.
   */
  protected LivelinessFragmentVerificationSuccessBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnBackToHome, ConstraintLayout clSuccessMain,
      ConstraintLayout clVerificationMain, LottieAnimationView lottieSuccessAnimation,
      ProgressBar prLoading, AppCompatTextView tvErrorCode, AppCompatTextView tvSuccessDesc,
      AppCompatTextView tvSuccessTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackToHome = btnBackToHome;
    this.clSuccessMain = clSuccessMain;
    this.clVerificationMain = clVerificationMain;
    this.lottieSuccessAnimation = lottieSuccessAnimation;
    this.prLoading = prLoading;
    this.tvErrorCode = tvErrorCode;
    this.tvSuccessDesc = tvSuccessDesc;
    this.tvSuccessTitle = tvSuccessTitle;
  }

  /**
   * The Impl stores the view model without requesting a rebind, since the layout binds nothing
   * from it.
   */
  public abstract void setVm(@Nullable VerificationSuccessViewModel vm);

  @Nullable
  public VerificationSuccessViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LivelinessFragmentVerificationSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component comes from DataBindingUtil and is null unless the app set one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LivelinessFragmentVerificationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the view is added to root; a non-null root also gives it layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LivelinessFragmentVerificationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LivelinessFragmentVerificationSuccessBinding>inflateInternal(inflater, R.layout.liveliness_fragment_verification_success, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LivelinessFragmentVerificationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so no layout params come from a container.
    return ViewDataBinding.<LivelinessFragmentVerificationSuccessBinding>inflateInternal(inflater, R.layout.liveliness_fragment_verification_success, null, false, component);
  }

  public static LivelinessFragmentVerificationSuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LivelinessFragmentVerificationSuccessBinding bind(@NonNull View view,
      @Nullable Object component) {
    // A root whose tag is not this layout's makes the mapper throw, so the cast never sees another
    // binding type.
    return (LivelinessFragmentVerificationSuccessBinding)bind(component, view, R.layout.liveliness_fragment_verification_success);
  }
}
