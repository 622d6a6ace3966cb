/*
 * Binds the popup_mentions layout, a LinearLayoutCompat root holding one RecyclerView, to typed
 * fields. Callers get an instance from inflate, which builds the view tree and hands it to bind,
 * or they call bind directly on a root that is already inflated. bind resolves the mentions child
 * and either returns a binding or throws an exception naming the missing id.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

public final class PopupMentionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView mentions;

  private PopupMentionsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView mentions) {
    this.rootView = rootView;
    this.mentions = mentions;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMentionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMentionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets a non-null parent supply layout params for the root. Attaching
    // happens separately below, so a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_mentions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMentionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.mentions;
      RecyclerView mentions = ViewBindings.findChildViewById(rootView, id);
      if (mentions == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayoutCompat. Any other root type
      // throws ClassCastException here even though mentions was found.
      return new PopupMentionsBinding((LinearLayoutCompat) rootView, mentions);
    }
    // This line is reached only through the break, and id still holds the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
