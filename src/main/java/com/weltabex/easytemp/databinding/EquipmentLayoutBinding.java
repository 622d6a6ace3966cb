/*
 * Gives typed, direct access to the eleven child views of the equipment_layout resource and its
 * ConstraintLayout root, so the equipment card can be filled without repeated id lookups. The
 * one-argument inflate passes a null parent to the three-argument inflate. That method inflates
 * the layout, adds it to the parent only on request and hands the root to bind. bind can also be
 * used alone on a tree inflated elsewhere. It resolves each view by id in a fixed order and either
 * builds the binding through the private constructor or throws, naming the first id that was not
 * found. All fields are final and set once, so one binding always describes one view tree and only
 * exposes views without changing their content.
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

/**
 * UI-представление описания оборудования.
 * <p>
 * Карточка отображает местоположение (секция), датчик, температуру и влажность.
 * Также имеет возможность просмотра оборудования на карте.
 * </p>
 * */
public final class EquipmentLayoutBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same view given to bind. bind casts it to ConstraintLayout
     * only after all lookups succeed, so a tree with another root type passes the lookups and then
     * fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up under the alarm_signal id; it is required like every other view here, so bind
     * throws if the layout lacks it.
     */
    @NonNull
    public final TextView alarmSignal;

    /**
     * Looked up under the imageView39 id and required by bind in the same way.
     */
    @NonNull
    public final ImageView imageView39;

    /**Текстовый заголовок*/
    @NonNull
    public final TextView meqCardTitle;

    /**Иконка влажности*/
    @NonNull
    public final ImageView meqHumidityImageView;

    /**Показания влажности*/
    @NonNull
    public final TextView meqHumidityTextView;

    /**Иконка секции*/
    @NonNull
    public final ImageView meqSectionImageView;

    /**Секция, в которой находится оборудование*/
    @NonNull
    public final TextView meqSectionTextView;

    /**Наименование датчика*/
    @NonNull
    public final TextView meqSensorTextView;

    /**Кнопка показа оборудования на карте*/
    @NonNull
    public final TextView meqShowOnMap;

    /**Иконка температуры*/
    @NonNull
    public final ImageView meqTemperatureImageView;

    /**Температура с датчика, привязанного к оборудованию*/
    @NonNull
    public final TextView meqTemperatureTextView;

    private EquipmentLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarmSignal,
                                   @NonNull ImageView imageView39, @NonNull TextView meqCardTitle,
                                   @NonNull ImageView meqHumidityImageView, @NonNull TextView meqHumidityTextView,
                                   @NonNull ImageView meqSectionImageView,
                                   @NonNull TextView meqSectionTextView, @NonNull TextView meqSensorTextView,
                                   @NonNull TextView meqShowOnMap, @NonNull ImageView meqTemperatureImageView,
                                   @NonNull TextView meqTemperatureTextView) {
        this.rootView = rootView;
        this.alarmSignal = alarmSignal;
        this.imageView39 = imageView39;
        this.meqCardTitle = meqCardTitle;
        this.meqHumidityImageView = meqHumidityImageView;
        this.meqHumidityTextView = meqHumidityTextView;
        this.meqSectionImageView = meqSectionImageView;
        this.meqSectionTextView = meqSectionTextView;
        this.meqSensorTextView = meqSensorTextView;
        this.meqShowOnMap = meqShowOnMap;
        this.meqTemperatureImageView = meqTemperatureImageView;
        this.meqTemperatureTextView = meqTemperatureTextView;
    }

    /**
     * Satisfies ViewBinding.getRoot with the narrower ConstraintLayout type, so callers need no
     * cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent the inflater has nothing to build LayoutParams for the root from, so the
     * root's layout_ attributes in the XML are not applied and the view is left unattached.
     */
    @NonNull
    public static EquipmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EquipmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Passing the parent lets the inflater create matching LayoutParams for the root, while
        // the fixed false keeps it from attaching; with true the inflater would return the parent,
        // and bind would be handed the parent instead of the layout's root.
        View root = inflater.inflate(R.layout.equipment_layout, parent, false);
        // A true flag needs a non-null parent, because addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose subtree holds the eleven required ids, whether it came from inflate
     * or was inflated elsewhere.
     */
    @NonNull
    public static EquipmentLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each failed lookup breaks out of this labelled block to one shared error path; id is
        // assigned before every lookup so that after a break it still holds the id that was
        // missing.
        missingId: {
            id = R.id.alarm_signal;
            // A null result means no view with this id exists under rootView. The generic result
            // is cast to TextView at this assignment, so a view of another class under this id
            // fails here with ClassCastException instead.
            TextView alarmSignal = ViewBindings.findChildViewById(rootView, id);
            if (alarmSignal == null) {
                break missingId;
            }

            id = R.id.imageView39;
            ImageView imageView39 = ViewBindings.findChildViewById(rootView, id);
            if (imageView39 == null) {
                break missingId;
            }

            id = R.id.meq_card_title;
            TextView meqCardTitle = ViewBindings.findChildViewById(rootView, id);
            if (meqCardTitle == null) {
                break missingId;
            }

            id = R.id.meq_humidity_image_view;
            ImageView meqHumidityImageView = ViewBindings.findChildViewById(rootView, id);
            if (meqHumidityImageView == null) {
                break missingId;
            }

            id = R.id.meq_humidity_text_view;
            TextView meqHumidityTextView = ViewBindings.findChildViewById(rootView, id);
            if (meqHumidityTextView == null) {
                break missingId;
            }

            id = R.id.meq_section_image_view;
            ImageView meqSectionImageView = ViewBindings.findChildViewById(rootView, id);
            if (meqSectionImageView == null) {
                break missingId;
            }

            id = R.id.meq_section_text_view;
            TextView meqSectionTextView = ViewBindings.findChildViewById(rootView, id);
            if (meqSectionTextView == null) {
                break missingId;
            }

            id = R.id.meq_sensor_text_view;
            TextView meqSensorTextView = ViewBindings.findChildViewById(rootView, id);
            if (meqSensorTextView == null) {
                break missingId;
            }

            id = R.id.meq_show_on_map;
            TextView meqShowOnMap = ViewBindings.findChildViewById(rootView, id);
            if (meqShowOnMap == null) {
                break missingId;
            }

            id = R.id.meq_temperature_image_view;
            ImageView meqTemperatureImageView = ViewBindings.findChildViewById(rootView, id);
            if (meqTemperatureImageView == null) {
                break missingId;
            }

            id = R.id.meq_temperature_text_view;
            TextView meqTemperatureTextView = ViewBindings.findChildViewById(rootView, id);
            if (meqTemperatureTextView == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the argument order must follow the
            // constructor, and several neighbours are TextViews, so swapping two of them would
            // still compile but bind the wrong views.
            return new EquipmentLayoutBinding((ConstraintLayout) rootView, alarmSignal, imageView39, meqCardTitle,
                    meqHumidityImageView, meqHumidityTextView, meqSectionImageView, meqSectionTextView,
                    meqSensorTextView, meqShowOnMap, meqTemperatureImageView, meqTemperatureTextView);
        }
        // getResourceName turns the numeric id into its full resource name for the message. For
        // example, if alarm_signal is found but imageView39 is not, id still holds
        // R.id.imageView39 here, the message names that entry and the nine later views are never
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view ends binding with an exception, so a partly filled binding is never
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
