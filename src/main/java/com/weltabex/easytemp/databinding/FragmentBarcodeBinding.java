/*
 * Gives typed access to the camera preview, overlay, scan frame and two description texts of the
 * fragment_barcode resource, whose root is a FrameLayout. The inflate methods inflate the layout
 * and hand its root to bind, which looks the five views up by id in order and builds the binding
 * or throws with the first missing id.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;
import com.weltabex.easytemp.barcode.CameraSourcePreview;
import com.weltabex.easytemp.barcode.GraphicOverlay;

/**
 * UI-представление экрана сканирования кода.
 * <p>
 * Экран отображает превью камеры с графическим наложением и рамкой сканирования.
 * </p>
 * */
public final class FragmentBarcodeBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts its argument to FrameLayout, so this layout's root must be
     * one.
     */
    @NonNull
    private final FrameLayout rootView;

    /**Графическое наложение на вид камеры*/
    @NonNull
    public final GraphicOverlay graphicOverlay;

    /**Отображение окна камеры*/
    @NonNull
    public final CameraSourcePreview preview;

    /**Рамка на превью камеры*/
    @NonNull
    public final ImageView scanFrameImageView;

    /**Текстовое информационное сообщение*/
    @NonNull
    public final TextView scanModuleDescriptionText;

    /**Заголовок информационного сообщения*/
    @NonNull
    public final TextView scanModuleDescriptionTitle;

    /**
     * Only bind calls this, passing views it has already checked for null.
     */
    private FragmentBarcodeBinding(@NonNull FrameLayout rootView, @NonNull GraphicOverlay graphicOverlay,
                                   @NonNull CameraSourcePreview preview, @NonNull ImageView scanFrameImageView,
                                   @NonNull TextView scanModuleDescriptionText,
                                   @NonNull TextView scanModuleDescriptionTitle) {
        this.rootView = rootView;
        this.graphicOverlay = graphicOverlay;
        this.preview = preview;
        this.scanFrameImageView = scanFrameImageView;
        this.scanModuleDescriptionText = scanModuleDescriptionText;
        this.scanModuleDescriptionTitle = scanModuleDescriptionTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the root gets no parent LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The parent only supplies LayoutParams; false keeps the returned view the layout's own
        // root, which bind requires.
        View root = inflater.inflate(R.layout.fragment_barcode, parent, false);
        // Needs a non-null parent when the flag is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBarcodeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            id = R.id.graphicOverlay;
            // The result is cast to the project's GraphicOverlay class at this assignment, so the
            // view under graphicOverlay must be that class or a subclass.
            GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
            if (graphicOverlay == null) {
                break missingId;
            }

            id = R.id.preview;
            // Likewise the view under preview must be a CameraSourcePreview or a subclass.
            CameraSourcePreview preview = ViewBindings.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }

            id = R.id.scan_frame_image_view;
            ImageView scanFrameImageView = ViewBindings.findChildViewById(rootView, id);
            if (scanFrameImageView == null) {
                break missingId;
            }

            id = R.id.scan_module_description_text;
            TextView scanModuleDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (scanModuleDescriptionText == null) {
                break missingId;
            }

            id = R.id.scan_module_description_title;
            TextView scanModuleDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
            if (scanModuleDescriptionTitle == null) {
                break missingId;
            }

            // Reached only after all five views were found.
            return new FragmentBarcodeBinding((FrameLayout) rootView, graphicOverlay, preview, scanFrameImageView,
                    scanModuleDescriptionText, scanModuleDescriptionTitle);
        }
        // If graphicOverlay and preview exist but scan_frame_image_view does not, id still holds
        // R.id.scan_frame_image_view and the message names it; the two description texts are then
        // not looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
