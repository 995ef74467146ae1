/*
 * Typed data-binding wrapper for the dialog_service_alert layout that exposes its icon and three
 * text views as final fields. The static inflate overloads either create the layout or, for bind,
 * attach to a view already inflated from it. Overloads without a component argument pass
 * DataBindingUtil's default component on to the deprecated overloads. Those overloads do the work
 * through ViewDataBinding's inflateInternal or bind with the layout id.
 */
package com.torvonia.myline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvonia.myline.R;

public abstract class DialogServiceAlertBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtMore;

  @NonNull
  public final TextView txtOk;

  /**
   * Called by the binding implementation with the views it has located; the superclass keeps the
   * root view and the local field count.
   */
  protected DialogServiceAlertBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView txtMessage, TextView txtMore, TextView txtOk) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.txtMessage = txtMessage;
    this.txtMore = txtMore;
    this.txtOk = txtOk;
  }

  @NonNull
  public static DialogServiceAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater semantics: when true and root is non-null, the inflated
    // layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogServiceAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogServiceAlertBinding>inflateInternal(inflater, R.layout.dialog_service_alert, root, attachToRoot, component);
  }

  @NonNull
  public static DialogServiceAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogServiceAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root's layout params are not resolved against any container.
    return ViewDataBinding.<DialogServiceAlertBinding>inflateInternal(inflater, R.layout.dialog_service_alert, null, false, component);
  }

  public static DialogServiceAlertBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogServiceAlertBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from dialog_service_alert, the layout id passed in.
    return (DialogServiceAlertBinding)bind(component, view, R.layout.dialog_service_alert);
  }
}
