/*
 * Gives typed access to the eighteen child views of the favorite_cabinet_item resource and its
 * ConstraintLayout root, used to show a favourite cabinet entry. inflate without a parent
 * delegates to inflate with a parent. That method inflates the layout, attaches it only on request
 * and passes the root to bind. bind resolves the views by id in declaration order, building the
 * binding through the private constructor when all are present and throwing with the first absent
 * id otherwise. The add-item, card and waiting containers are all required at once, so the layout
 * must contain each of them; this class never changes their visibility or content.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltabex.easytemp.R;

/**
 * UI-представление элемента избранного шкафа.
 * <p>
 *     Элемент содержит следующие поля:
 *     псевдоним шкафа, текущая температура шкафа, границы диапазона температур, статус системы оповещения
 * </p>
 * */
public final class FavoriteCabinetItemBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts its argument to ConstraintLayout only after all eighteen
     * lookups have succeeded.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**Контейнер добавления шкафа в список избранных*/
    @NonNull
    public final ConstraintLayout addItemLayout;

    /**Контейнер оболочки для элемента избранного, в котором содержатся все основные элементы отображения*/
    @NonNull
    public final ConstraintLayout cardLayout;

    /**
     * Looked up under celsius_text_view; required like every other view here.
     */
    @NonNull
    public final TextView celsiusTextView;

    /**Текстовое отображение состояния системы оповещения*/
    @NonNull
    public final TextView favoriteAlarmStatus;

    /**Кнопка-звезда избранного*/
    @NonNull
    public final ImageView favoriteStarButton;

    /**Граница диапазона температур*/
    @NonNull
    public final TextView fcTemperatureRangeValue1;

    /**Граница диапазона температур*/
    @NonNull
    public final TextView fcTemperatureRangeValue2;

    /**
     * Looked up under the imageView20 id; bind throws if it is absent.
     */
    @NonNull
    public final ImageView imageView20;

    /**
     * Looked up under the imageView31 id with the same requirement.
     */
    @NonNull
    public final ImageView imageView31;

    /**Карточка элемента*/
    @NonNull
    public final CardView itemCard;

    /**
     * Looked up under the linearLayout3 id; distinct from temperatureRangeLayout, which has its
     * own id and field.
     */
    @NonNull
    public final LinearLayout linearLayout3;

    /**Текстовое поле с псевдонимом шкафа*/
    @NonNull
    public final TextView nickname;

    /**Индикатор загрузки*/
    @NonNull
    public final ProgressBar progressBar3;

    /**Текущая температура шкафа*/
    @NonNull
    public final TextView temperature;

    /**Иконка температуры*/
    @NonNull
    public final ImageView temperatureImageView;

    /**Контейнер с границами диапазона температур шкафа*/
    @NonNull
    public final LinearLayout temperatureRangeLayout;

    /**
     * Looked up under the textView58 id, the seventeenth of the eighteen lookups.
     */
    @NonNull
    public final TextView textView58;

    /**Контейнер ожидания*/
    @NonNull
    public final ConstraintLayout waitingLayout;

    private FavoriteCabinetItemBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull ConstraintLayout addItemLayout,
                                       @NonNull ConstraintLayout cardLayout, @NonNull TextView celsiusTextView,
                                       @NonNull TextView favoriteAlarmStatus,
                                       @NonNull ImageView favoriteStarButton,
                                       @NonNull TextView fcTemperatureRangeValue1,
                                       @NonNull TextView fcTemperatureRangeValue2,
                                       @NonNull ImageView imageView20,
                                       @NonNull ImageView imageView31,
                                       @NonNull CardView itemCard,
                                       @NonNull LinearLayout linearLayout3, @NonNull TextView nickname,
                                       @NonNull ProgressBar progressBar3,
                                       @NonNull TextView temperature, @NonNull ImageView temperatureImageView,
                                       @NonNull LinearLayout temperatureRangeLayout,
                                       @NonNull TextView textView58, @NonNull ConstraintLayout waitingLayout) {
        this.rootView = rootView;
        this.addItemLayout = addItemLayout;
        this.cardLayout = cardLayout;
        this.celsiusTextView = celsiusTextView;
        this.favoriteAlarmStatus = favoriteAlarmStatus;
        this.favoriteStarButton = favoriteStarButton;
        this.fcTemperatureRangeValue1 = fcTemperatureRangeValue1;
        this.fcTemperatureRangeValue2 = fcTemperatureRangeValue2;
        this.imageView20 = imageView20;
        this.imageView31 = imageView31;
        this.itemCard = itemCard;
        this.linearLayout3 = linearLayout3;
        this.nickname = nickname;
        this.progressBar3 = progressBar3;
        this.temperature = temperature;
        this.temperatureImageView = temperatureImageView;
        this.temperatureRangeLayout = temperatureRangeLayout;
        this.textView58 = textView58;
        this.waitingLayout = waitingLayout;
    }

    /**
     * Narrows ViewBinding.getRoot to ConstraintLayout so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root gets no LayoutParams from a container and stays detached.
     */
    @NonNull
    public static FavoriteCabinetItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FavoriteCabinetItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // The parent is given only for LayoutParams; attaching here would make the inflater return
        // the parent instead of the item's root, which bind needs.
        View root = inflater.inflate(R.layout.favorite_cabinet_item, parent, false);
        // When true, parent must be non-null or the addView call below throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose subtree contains all eighteen ids, for example a view inflated from
     * this layout elsewhere.
     */
    @NonNull
    public static FavoriteCabinetItemBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Every failed lookup breaks to the shared error path after the block; id is updated
        // before each lookup so it names the failing one.
        missingId: {
            id = R.id.add_item_layout;
            // findChildViewById is generic, so the cast to ConstraintLayout happens at this
            // assignment; a view of another class under add_item_layout would raise
            // ClassCastException here rather than reach the null check.
            ConstraintLayout addItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (addItemLayout == null) {
                break missingId;
            }

            id = R.id.card_layout;
            ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardLayout == null) {
                break missingId;
            }

            id = R.id.celsius_text_view;
            TextView celsiusTextView = ViewBindings.findChildViewById(rootView, id);
            if (celsiusTextView == null) {
                break missingId;
            }

            id = R.id.favorite_alarm_status;
            TextView favoriteAlarmStatus = ViewBindings.findChildViewById(rootView, id);
            if (favoriteAlarmStatus == null) {
                break missingId;
            }

            id = R.id.favorite_star_button;
            ImageView favoriteStarButton = ViewBindings.findChildViewById(rootView, id);
            if (favoriteStarButton == null) {
                break missingId;
            }

            id = R.id.fc_temperature_range_value_1;
            // The two range bounds are checked separately; finding one says nothing about the
            // other.
            TextView fcTemperatureRangeValue1 = ViewBindings.findChildViewById(rootView, id);
            if (fcTemperatureRangeValue1 == null) {
                break missingId;
            }

            id = R.id.fc_temperature_range_value_2;
            TextView fcTemperatureRangeValue2 = ViewBindings.findChildViewById(rootView, id);
            if (fcTemperatureRangeValue2 == null) {
                break missingId;
            }

            id = R.id.imageView20;
            ImageView imageView20 = ViewBindings.findChildViewById(rootView, id);
            if (imageView20 == null) {
                break missingId;
            }

            id = R.id.imageView31;
            ImageView imageView31 = ViewBindings.findChildViewById(rootView, id);
            if (imageView31 == null) {
                break missingId;
            }

            id = R.id.item_card;
            // Declared as CardView, so the view under item_card must be a CardView or a subclass.
            CardView itemCard = ViewBindings.findChildViewById(rootView, id);
            if (itemCard == null) {
                break missingId;
            }

            id = R.id.linearLayout3;
            LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout3 == null) {
                break missingId;
            }

            id = R.id.nickname;
            TextView nickname = ViewBindings.findChildViewById(rootView, id);
            if (nickname == null) {
                break missingId;
            }

            id = R.id.progressBar3;
            // Declared as ProgressBar, so the view under progressBar3 must be one.
            ProgressBar progressBar3 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar3 == null) {
                break missingId;
            }

            id = R.id.temperature;
            TextView temperature = ViewBindings.findChildViewById(rootView, id);
            if (temperature == null) {
                break missingId;
            }

            id = R.id.temperature_image_view;
            ImageView temperatureImageView = ViewBindings.findChildViewById(rootView, id);
            if (temperatureImageView == null) {
                break missingId;
            }

            id = R.id.temperature_range_layout;
            LinearLayout temperatureRangeLayout = ViewBindings.findChildViewById(rootView, id);
            if (temperatureRangeLayout == null) {
                break missingId;
            }

            id = R.id.textView58;
            TextView textView58 = ViewBindings.findChildViewById(rootView, id);
            if (textView58 == null) {
                break missingId;
            }

            id = R.id.waiting_layout;
            ConstraintLayout waitingLayout = ViewBindings.findChildViewById(rootView, id);
            if (waitingLayout == null) {
                break missingId;
            }

            // Reached only after all eighteen lookups succeed. The two range TextViews sit next to
            // each other in this list, so swapping them would still compile and show the bounds in
            // the wrong views.
            return new FavoriteCabinetItemBinding((ConstraintLayout) rootView, addItemLayout, cardLayout,
                    celsiusTextView, favoriteAlarmStatus, favoriteStarButton, fcTemperatureRangeValue1,
                    fcTemperatureRangeValue2, imageView20, imageView31, itemCard, linearLayout3, nickname,
                    progressBar3, temperature, temperatureImageView, temperatureRangeLayout, textView58,
                    waitingLayout);
        }
        // For example, if the first fifteen lookups succeed and temperature_range_layout is
        // absent, id holds R.id.temperature_range_layout here. The message then carries its full
        // resource name, and textView58 and waiting_layout are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is a NullPointerException carrying the name, never a binding with missing
        // views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
