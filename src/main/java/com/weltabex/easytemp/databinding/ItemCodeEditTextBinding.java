/*
 * Binds the item_code_edit_text layout, a FrameLayout holding one TextView: inflate creates the
 * tree and passes its root to bind, which finds the tvCode view or throws with its resource name.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * UI-элемент одной цифры кода.
 * */
public final class ItemCodeEditTextBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts its argument to FrameLayout after finding tvCode.
     */
    @NonNull
    private final FrameLayout rootView;

    /**Текстовое поле для ввода цифры*/
    @NonNull
    public final TextView tvCode;

    private ItemCodeEditTextBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCode) {
        this.rootView = rootView;
        this.tvCode = tvCode;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCodeEditTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the root is neither given parent LayoutParams nor
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCodeEditTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // The parent only supplies LayoutParams; attaching is done below so bind still gets the
        // item root.
        View root = inflater.inflate(R.layout.item_code_edit_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCodeEditTextBinding bind(@NonNull View rootView) {
        // With a single required view no labelled block is needed, and the failure is handled
        // inline.
        int id = R.id.tvCode;
        TextView tvCode = ViewBindings.findChildViewById(rootView, id);
        if (tvCode == null) {
            // A layout without tvCode fails here with the full resource name of that id in the
            // message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ItemCodeEditTextBinding((FrameLayout) rootView, tvCode);
    }
}
