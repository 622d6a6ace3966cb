/*
 * Binds the activity_verification_code layout to typed fields, including a CodeEditText from the
 * codeedittext library. inflate creates the tree and calls bind. bind finds five required child
 * views by id and builds the binding around the ConstraintLayout root; the first missing id ends
 * bind with a NullPointerException naming it.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lukelorusso.codeedittext.CodeEditText;
import com.weltabex.easytemp.R;

public final class ActivityVerificationCodeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CodeEditText vcCodeEditText;

    @NonNull
    public final TextView vcDescription;

    @NonNull
    public final ImageView vcIcon;

    /**
     * Held as a ConstraintLayout, not a ProgressBar; the layout must declare vc_progress_bar with
     * that class, or bind fails with ClassCastException.
     */
    @NonNull
    public final ConstraintLayout vcProgressBar;

    @NonNull
    public final TextView vcResendCode;

    /**
     * Private and called only from bind after every lookup has succeeded, so its arguments are
     * already non-null.
     */
    private ActivityVerificationCodeBinding(@NonNull ConstraintLayout rootView,
            @NonNull CodeEditText vcCodeEditText, @NonNull TextView vcDescription,
            @NonNull ImageView vcIcon, @NonNull ConstraintLayout vcProgressBar,
            @NonNull TextView vcResendCode) {
        this.rootView = rootView;
        this.vcCodeEditText = vcCodeEditText;
        this.vcDescription = vcDescription;
        this.vcIcon = vcIcon;
        this.vcProgressBar = vcProgressBar;
        this.vcResendCode = vcResendCode;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no container layout params and stays detached until
        // the caller adds getRoot() somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerificationCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout root rather than parent;
        // attaching is done separately below and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_verification_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerificationCodeBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        // The views are checked in declaration order, so the reported id is always the earliest
        // missing one in this sequence.
        missingId: {
            id = R.id.vc_code_edit_text;
            CodeEditText vcCodeEditText = ViewBindings.findChildViewById(rootView, id);
            if (vcCodeEditText == null) {
                break missingId;
            }

            id = R.id.vc_description;
            TextView vcDescription = ViewBindings.findChildViewById(rootView, id);
            if (vcDescription == null) {
                break missingId;
            }

            id = R.id.vc_icon;
            ImageView vcIcon = ViewBindings.findChildViewById(rootView, id);
            if (vcIcon == null) {
                break missingId;
            }

            id = R.id.vc_progress_bar;
            ConstraintLayout vcProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (vcProgressBar == null) {
                break missingId;
            }

            id = R.id.vc_resend_code;
            TextView vcResendCode = ViewBindings.findChildViewById(rootView, id);
            if (vcResendCode == null) {
                break missingId;
            }

            // Reached only with all five views found; the cast needs a ConstraintLayout root.
            return new ActivityVerificationCodeBinding((ConstraintLayout) rootView, vcCodeEditText,
                    vcDescription, vcIcon, vcProgressBar, vcResendCode);
        }
        // Example: if vc_icon is missing after the code field and description were found, id is
        // R.id.vc_icon and the message ends in package:id/vc_icon. vc_progress_bar and
        // vc_resend_code are not looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
