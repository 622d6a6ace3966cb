/*
 * Wraps the current_environment_info_view layout, which consists of one TextView: bind casts the
 * root and exposes it twice, through getRoot() and as currentEnvironmentInfo, with no child
 * lookups.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.weltabex.easytemp.R;

public final class CurrentEnvironmentInfoViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same object as rootView, so changes made through either field act on the one
   * view.
   */
  @NonNull
  public final TextView currentEnvironmentInfo;

  private CurrentEnvironmentInfoViewBinding(@NonNull TextView rootView,
      @NonNull TextView currentEnvironmentInfo) {
    this.rootView = rootView;
    this.currentEnvironmentInfo = currentEnvironmentInfo;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentEnvironmentInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrentEnvironmentInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.current_environment_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrentEnvironmentInfoViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A TextView cannot hold children, so the root itself is used as this view instead of a search
    // by id; a root of another class throws ClassCastException here.
    TextView currentEnvironmentInfo = (TextView) rootView;

    return new CurrentEnvironmentInfoViewBinding((TextView) rootView, currentEnvironmentInfo);
  }
}
