/*
 * Declares the typed view fields of the face detection layout and the static entry points that
 * create them. Every inflate overload leads to inflateInternal with
 * R.layout.liveliness_fragment_face_detection, and bind attaches to an existing view of that
 * layout. Both paths use DataBindingUtil's default component unless one is passed. A concrete
 * subclass supplies the views through the constructor.
 */
package evmevel.activeliveliness.android.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import evmevel.activeliveliness.android.R;
import evmevel.activeliveliness.android.utils.OverlayView;

/**
 * Subclasses must pass each view found in the layout; the fields are final, so they are fixed for
 * the binding's life.
 */
public abstract class LivelinessFragmentFaceDetectionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCapture;

  @NonNull
  public final ConstraintLayout clBack;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final OverlayView overlay;

  @NonNull
  public final PreviewView preview;

  @NonNull
  public final SurfaceView svPreview;

  @NonNull
  public final AppCompatTextView tvBack;

  @NonNull
  public final AppCompatTextView tvInstruction;

  @NonNull
  public final AppCompatTextView tvOtp;

  @NonNull
  public final AppCompatTextView tvPoweredBy;

  @NonNull
  public final AppCompatTextView tvRemainingTime;

  @NonNull
  public final AppCompatTextView tvEvmevel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields a subclass watches; the
   * views are stored as given, without checks.
   */
  public LivelinessFragmentFaceDetectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnCapture, ConstraintLayout clBack,
      ConstraintLayout clMain, AppCompatImageView ivBack, LottieAnimationView lottieAnimation,
      OverlayView overlay, PreviewView preview, SurfaceView svPreview, AppCompatTextView tvBack,
      AppCompatTextView tvInstruction, AppCompatTextView tvOtp, AppCompatTextView tvPoweredBy,
      AppCompatTextView tvRemainingTime, AppCompatTextView tvEvmevel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCapture = btnCapture;
    this.clBack = clBack;
    this.clMain = clMain;
    this.ivBack = ivBack;
    this.lottieAnimation = lottieAnimation;
    this.overlay = overlay;
    this.preview = preview;
    this.svPreview = svPreview;
    this.tvBack = tvBack;
    this.tvInstruction = tvInstruction;
    this.tvOtp = tvOtp;
    this.tvPoweredBy = tvPoweredBy;
    this.tvRemainingTime = tvRemainingTime;
    this.tvEvmevel = tvEvmevel;
  }

  @NonNull
  public static LivelinessFragmentFaceDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent, which is null unless the app has set one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LivelinessFragmentFaceDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LivelinessFragmentFaceDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with root null no parent layout
    // params are applied.
    return ViewDataBinding.<LivelinessFragmentFaceDetectionBinding>inflateInternal(inflater, R.layout.liveliness_fragment_face_detection, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LivelinessFragmentFaceDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add the returned root view itself.
    return ViewDataBinding.<LivelinessFragmentFaceDetectionBinding>inflateInternal(inflater, R.layout.liveliness_fragment_face_detection, null, false, component);
  }

  public static LivelinessFragmentFaceDetectionBinding bind(@NonNull View view) {
    // Expects a view inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LivelinessFragmentFaceDetectionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which binding class is created for the view.
    return (LivelinessFragmentFaceDetectionBinding)bind(component, view, R.layout.liveliness_fragment_face_detection);
  }
}
