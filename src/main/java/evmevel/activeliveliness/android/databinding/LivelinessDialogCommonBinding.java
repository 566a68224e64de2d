/*
 * Holds the dialog layout's four views and creates the binding. Every inflate overload ends in
 * inflateInternal with R.layout.liveliness_dialog_common, and bind wraps a view that is already
 * inflated. Both go through the module's mapper, which picks LivelinessDialogCommonBindingImpl by
 * the root's tag.
 */
package evmevel.activeliveliness.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import evmevel.activeliveliness.android.R;

/**
 * View holder for liveliness_dialog_common, the module's message dialog.
 */
public abstract class LivelinessDialogCommonBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnDialog;

  @NonNull
  public final AppCompatImageView ivDialogType;

  @NonNull
  public final AppCompatTextView tvDialogDesc;

  @NonNull
  public final AppCompatTextView tvDialogTitle;

  /**
   * Called by the Impl with the views it found by id; _localFieldCount is the number of observed
   * fields, and the Impl passes 0.
   */
  protected LivelinessDialogCommonBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnDialog, AppCompatImageView ivDialogType,
      AppCompatTextView tvDialogDesc, AppCompatTextView tvDialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialog = btnDialog;
    this.ivDialogType = ivDialogType;
    this.tvDialogDesc = tvDialogDesc;
    this.tvDialogTitle = tvDialogTitle;
  }

  @NonNull
  public static LivelinessDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // The overloads without a component use DataBindingUtil's default component, which is null
    // unless the app set one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LivelinessDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; a non-null root also supplies
    // its layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LivelinessDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LivelinessDialogCommonBinding>inflateInternal(inflater, R.layout.liveliness_dialog_common, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LivelinessDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the root gets no layout params from a container.
    return ViewDataBinding.<LivelinessDialogCommonBinding>inflateInternal(inflater, R.layout.liveliness_dialog_common, null, false, component);
  }

  public static LivelinessDialogCommonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LivelinessDialogCommonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns a LivelinessDialogCommonBindingImpl for this
    // layout's tag and throws for any other tag.
    return (LivelinessDialogCommonBinding)bind(component, view, R.layout.liveliness_dialog_common);
  }
}
