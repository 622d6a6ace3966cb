/*
 * Binds the views of the activity_ticket_comment layout to typed fields. inflate builds the tree
 * from the layout and calls bind. bind looks up seven required child views by id in a fixed order,
 * then either passes them with the ConstraintLayout root to the private constructor or throws,
 * naming the first id it could not find. A binding therefore only exists with every field set, and
 * those fields keep referring to the one tree it was built from.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.weltabex.easytemp.R;

public final class ActivityTicketCommentBinding implements ViewBinding {
    /**
     * Same object bind received, cast to ConstraintLayout, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout2;

    @NonNull
    public final ImageView commentBackButton;

    @NonNull
    public final EditText commentEditText;

    @NonNull
    public final TextView commentPageTitle;

    @NonNull
    public final Button sendResolveTicketButton;

    @NonNull
    public final TextView textView42;

    @NonNull
    public final TextView textView43;

    /**
     * Reachable only from bind, which has already rejected missing views, so no null checks are
     * repeated here.
     */
    private ActivityTicketCommentBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appBarLayout2, @NonNull ImageView commentBackButton,
            @NonNull EditText commentEditText, @NonNull TextView commentPageTitle,
            @NonNull Button sendResolveTicketButton, @NonNull TextView textView42,
            @NonNull TextView textView43) {
        this.rootView = rootView;
        this.appBarLayout2 = appBarLayout2;
        this.commentBackButton = commentBackButton;
        this.commentEditText = commentEditText;
        this.commentPageTitle = commentPageTitle;
        this.sendResolveTicketButton = sendResolveTicketButton;
        this.textView42 = textView42;
        this.textView43 = textView43;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Leaves the inflated root without a parent or parent-derived layout params; the caller
     * attaches getRoot() itself.
     */
    @NonNull
    public static ActivityTicketCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTicketCommentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, when given, supplies layout params for the root while attachToRoot stays false,
        // so the call returns the layout's root instead of parent.
        View root = inflater.inflate(R.layout.activity_ticket_comment, parent, false);
        // A null parent combined with attachToParent true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTicketCommentBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        // The block is left by break on the first null lookup; otherwise the return inside it ends
        // the method.
        missingId: {
            id = R.id.appBarLayout2;
            AppBarLayout appBarLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout2 == null) {
                break missingId;
            }

            id = R.id.comment_back_button;
            ImageView commentBackButton = ViewBindings.findChildViewById(rootView, id);
            if (commentBackButton == null) {
                break missingId;
            }

            id = R.id.comment_edit_text;
            // The view is typed by assignment, so a view of another class under comment_edit_text
            // throws ClassCastException rather than being reported as missing.
            EditText commentEditText = ViewBindings.findChildViewById(rootView, id);
            if (commentEditText == null) {
                break missingId;
            }

            id = R.id.comment_page_title;
            TextView commentPageTitle = ViewBindings.findChildViewById(rootView, id);
            if (commentPageTitle == null) {
                break missingId;
            }

            id = R.id.send_resolve_ticket_button;
            Button sendResolveTicketButton = ViewBindings.findChildViewById(rootView, id);
            if (sendResolveTicketButton == null) {
                break missingId;
            }

            id = R.id.textView42;
            TextView textView42 = ViewBindings.findChildViewById(rootView, id);
            if (textView42 == null) {
                break missingId;
            }

            id = R.id.textView43;
            TextView textView43 = ViewBindings.findChildViewById(rootView, id);
            if (textView43 == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout.
            return new ActivityTicketCommentBinding((ConstraintLayout) rootView, appBarLayout2,
                    commentBackButton, commentEditText, commentPageTitle, sendResolveTicketButton,
                    textView42, textView43);
        }
        // Example: if textView42 is absent, the five earlier lookups pass and id holds
        // R.id.textView42. The message then names it in the form package:id/textView42, and
        // textView43 is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
