/*
 * Binds the alarm_detail_item layout, whose root is a ConstraintLayout, to typed fields. inflate
 * builds the tree and calls bind. bind looks up six required child views by id and takes the root
 * itself as adiLayout, so adiLayout and getRoot() return the same object. Any missing id stops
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

import com.weltabex.easytemp.R;

public final class AlarmDetailItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView adiArrowImage;

    @NonNull
    public final TextView adiCreateData;

    @NonNull
    public final TextView adiFixInfo;

    /**
     * Same object as rootView: bind assigns the root rather than searching for it.
     */
    @NonNull
    public final ConstraintLayout adiLayout;

    @NonNull
    public final TextView adiStatus;

    @NonNull
    public final TextView adiUpdateTime;

    /**
     * Typed as a plain View, so only the presence of comment_separator_view is checked, not its
     * class.
     */
    @NonNull
    public final View commentSeparatorView;

    /**
     * Called only from bind, which passes rootView both as the root and as adiLayout.
     */
    private AlarmDetailItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView adiArrowImage, @NonNull TextView adiCreateData,
            @NonNull TextView adiFixInfo, @NonNull ConstraintLayout adiLayout,
            @NonNull TextView adiStatus, @NonNull TextView adiUpdateTime,
            @NonNull View commentSeparatorView) {
        this.rootView = rootView;
        this.adiArrowImage = adiArrowImage;
        this.adiCreateData = adiCreateData;
        this.adiFixInfo = adiFixInfo;
        this.adiLayout = adiLayout;
        this.adiStatus = adiStatus;
        this.adiUpdateTime = adiUpdateTime;
        this.commentSeparatorView = commentSeparatorView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Without a parent, the root gets no container layout params and is not attached; the caller
     * adds getRoot() itself.
     */
    @NonNull
    public static AlarmDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlarmDetailItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; keeping attachToRoot false makes inflate return
        // this layout's root, which bind needs.
        View root = inflater.inflate(R.layout.alarm_detail_item, parent, false);
        // Requires a non-null parent when true, since the root is added to it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlarmDetailItemBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        // Lookups run in this order, and the first null ends the block with id naming that view.
        missingId: {
            id = R.id.adi_arrow_image;
            ImageView adiArrowImage = ViewBindings.findChildViewById(rootView, id);
            if (adiArrowImage == null) {
                break missingId;
            }

            id = R.id.adi_create_data;
            TextView adiCreateData = ViewBindings.findChildViewById(rootView, id);
            if (adiCreateData == null) {
                break missingId;
            }

            id = R.id.adi_fix_info;
            TextView adiFixInfo = ViewBindings.findChildViewById(rootView, id);
            if (adiFixInfo == null) {
                break missingId;
            }

            // The root serves as adiLayout without an id lookup, so this field can never take the
            // missing-view path. The cast runs before the later lookups, so a root of another
            // class throws ClassCastException even if later ids are missing.
            ConstraintLayout adiLayout = (ConstraintLayout) rootView;

            id = R.id.adi_status;
            TextView adiStatus = ViewBindings.findChildViewById(rootView, id);
            if (adiStatus == null) {
                break missingId;
            }

            id = R.id.adi_update_time;
            TextView adiUpdateTime = ViewBindings.findChildViewById(rootView, id);
            if (adiUpdateTime == null) {
                break missingId;
            }

            id = R.id.comment_separator_view;
            View commentSeparatorView = ViewBindings.findChildViewById(rootView, id);
            if (commentSeparatorView == null) {
                break missingId;
            }

            // The same rootView is passed twice, once as the root and once as adiLayout.
            return new AlarmDetailItemBinding((ConstraintLayout) rootView, adiArrowImage,
                    adiCreateData, adiFixInfo, adiLayout, adiStatus, adiUpdateTime,
                    commentSeparatorView);
        }
        // Example: if adi_fix_info is missing, id is R.id.adi_fix_info and the message ends in
        // package:id/adi_fix_info. The root cast and the last three lookups never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
