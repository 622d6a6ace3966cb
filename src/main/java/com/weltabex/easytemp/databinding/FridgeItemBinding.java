/*
 * Gives typed access to the fifteen child views of the fridge_item resource. The root is a
 * ConstraintLayout with a title, a location button, alert texts with a progress bar and two
 * SensorLayout views. inflate creates the tree from the layout and passes its root to bind. bind
 * finds each view by id in declaration order and builds the binding or throws with the first id it
 * could not find. The binding only exposes views; this class sets no content on the sensor layouts
 * or alert fields.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;
import com.weltabex.easytemp.recycler_view.SensorLayout;

/**
 * UI-представление элемента списка шкафов.
 * <p>
 *     Элемент включает в себя заголовок, кнопку местоположения шкафа, индикатор тревог
 *     и два датчика {@link SensorLayout}.
 * </p>
 *
 * @see SensorLayout
 * */
public final class FridgeItemBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it receives to ConstraintLayout after all lookups
     * succeed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up under alertCountTextView; required like every view here.
     */
    @NonNull
    public final TextView alertCountTextView;

    /**
     * Declared as ProgressBar, so the view under alertProgressBar must be one.
     */
    @NonNull
    public final ProgressBar alertProgressBar;

    @NonNull
    public final TextView alertTextView;

    @NonNull
    public final TextView alertTitleTextView;

    /**
     * A separate ConstraintLayout from fridgeLayout and from the root, each held in its own field.
     */
    @NonNull
    public final ConstraintLayout firstElementLayout;
    @NonNull
    public final ConstraintLayout fridgeLayout;

    /**
     * Looked up under the imageView40 id; bind throws if it is missing.
     */
    @NonNull
    public final ImageView imageView40;

    /**Кнопка местоположения шкафа*/
    @NonNull
    public final Button locationButton;

    /**
     * Looked up under percentTextView; required by bind.
     */
    @NonNull
    public final TextView percentTextView;

    /**Первый датчик
     * @see SensorLayout */
    @NonNull
    public final SensorLayout sensorLayout;

    /**Второй датчик*/
    @NonNull
    public final SensorLayout sensorLayout2;

    /**Контейнер датчиков*/
    @NonNull
    public final LinearLayout sensorsLinearLayout;

    @NonNull
    public final LinearLayout titleTextLayout;

    /**
     * Looked up under titleTextView; distinct from titleTextLayout, the LinearLayout looked up
     * just before it.
     */
    @NonNull
    public final TextView titleTextView;

    /**
     * Typed as plain View, so any view class under the view id is accepted; only its absence makes
     * bind fail.
     */
    @NonNull
    public final View view;

    /**
     * Only bind calls this, after all fifteen lookups returned non-null views.
     */
    private FridgeItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alertCountTextView,
                              @NonNull ProgressBar alertProgressBar,
                              @NonNull TextView alertTextView,
                              @NonNull TextView alertTitleTextView,
                              @NonNull ConstraintLayout firstElementLayout,
                              @NonNull ConstraintLayout fridgeLayout,
                              @NonNull ImageView imageView40,
                              @NonNull Button locationButton, @NonNull TextView percentTextView,
                              @NonNull SensorLayout sensorLayout, @NonNull SensorLayout sensorLayout2,
                              @NonNull LinearLayout sensorsLinearLayout, @NonNull LinearLayout titleTextLayout,
                              @NonNull TextView titleTextView, @NonNull View view) {
        this.rootView = rootView;
        this.alertCountTextView = alertCountTextView;
        this.alertProgressBar = alertProgressBar;
        this.alertTextView = alertTextView;
        this.alertTitleTextView = alertTitleTextView;
        this.firstElementLayout = firstElementLayout;
        this.fridgeLayout = fridgeLayout;
        this.imageView40 = imageView40;
        this.locationButton = locationButton;
        this.percentTextView = percentTextView;
        this.sensorLayout = sensorLayout;
        this.sensorLayout2 = sensorLayout2;
        this.sensorsLinearLayout = sensorsLinearLayout;
        this.titleTextLayout = titleTextLayout;
        this.titleTextView = titleTextView;
        this.view = view;
    }

    /**
     * Narrows getRoot to ConstraintLayout so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FridgeItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no LayoutParams are built for the root and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FridgeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // The parent only lends LayoutParams; inflating with attach set would return the parent,
        // not the item root that bind needs.
        View root = inflater.inflate(R.layout.fridge_item, parent, false);
        // A true flag requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds all fifteen ids.
     */
    @NonNull
    public static FridgeItemBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each failed lookup breaks to the shared error path; id is set before every lookup so it
        // names the one that failed.
        missingId: {
            id = R.id.alertCountTextView;
            TextView alertCountTextView = ViewBindings.findChildViewById(rootView, id);
            if (alertCountTextView == null) {
                break missingId;
            }

            id = R.id.alertProgressBar;
            ProgressBar alertProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (alertProgressBar == null) {
                break missingId;
            }

            id = R.id.alertTextView;
            TextView alertTextView = ViewBindings.findChildViewById(rootView, id);
            if (alertTextView == null) {
                break missingId;
            }

            id = R.id.alertTitleTextView;
            TextView alertTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (alertTitleTextView == null) {
                break missingId;
            }

            id = R.id.firstElementLayout;
            ConstraintLayout firstElementLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstElementLayout == null) {
                break missingId;
            }

            id = R.id.fridgeLayout;
            ConstraintLayout fridgeLayout = ViewBindings.findChildViewById(rootView, id);
            if (fridgeLayout == null) {
                break missingId;
            }

            id = R.id.imageView40;
            ImageView imageView40 = ViewBindings.findChildViewById(rootView, id);
            if (imageView40 == null) {
                break missingId;
            }

            id = R.id.locationButton;
            Button locationButton = ViewBindings.findChildViewById(rootView, id);
            if (locationButton == null) {
                break missingId;
            }

            id = R.id.percentTextView;
            TextView percentTextView = ViewBindings.findChildViewById(rootView, id);
            if (percentTextView == null) {
                break missingId;
            }

            id = R.id.sensorLayout;
            // The cast to the project's SensorLayout class happens at this assignment, so the view
            // under sensorLayout must be of that class.
            SensorLayout sensorLayout = ViewBindings.findChildViewById(rootView, id);
            if (sensorLayout == null) {
                break missingId;
            }

            id = R.id.sensorLayout2;
            // The second sensor is required too; a layout with a single sensor fails here.
            SensorLayout sensorLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (sensorLayout2 == null) {
                break missingId;
            }

            id = R.id.sensorsLinearLayout;
            LinearLayout sensorsLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (sensorsLinearLayout == null) {
                break missingId;
            }

            id = R.id.titleTextLayout;
            LinearLayout titleTextLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleTextLayout == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.view;
            // No cast can fail here because the variable is plain View.
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // Reached only after all fifteen lookups succeed; the two SensorLayout arguments and
            // several TextViews are adjacent, so swapping them would still compile but bind the
            // wrong views.
            return new FridgeItemBinding((ConstraintLayout) rootView, alertCountTextView, alertProgressBar,
                    alertTextView, alertTitleTextView, firstElementLayout, fridgeLayout, imageView40, locationButton,
                    percentTextView, sensorLayout, sensorLayout2, sensorsLinearLayout, titleTextLayout, titleTextView,
                    view);
        }
        // For example, if the first nine lookups succeed and sensorLayout is absent, id holds
        // R.id.sensorLayout. The message then carries its full resource name, and the five later
        // views are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
