/*
 * Binds the change-password screen's layout to typed references, so callers reach its thirty views
 * through final fields instead of repeated id lookups. Either inflate overload builds the view
 * tree from R.layout.activity_change_password, optionally attaches it to a parent, then hands the
 * root to bind. bind looks up every view under that root in a fixed order. Only when all are found
 * does it call the private constructor, which stores them. A missing view stops the process with
 * an exception naming its resource id, so a returned binding always has every field set.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.weltabex.easytemp.R;

/**
 * Implements androidx ViewBinding, whose single method getRoot is provided below; instances cannot
 * change after construction.
 */
public final class ActivityChangePasswordBinding implements ViewBinding {
  /**
   * Root of the inflated tree, held privately and exposed through getRoot; it is typed as
   * ConstraintLayout because bind casts the root it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and set once in the constructor, so each keeps pointing at the
   * view bind found; none can be null, since bind never builds a binding while a lookup is
   * missing.
   */
  @NonNull
  public final ImageView capitalLettersImage;

  @NonNull
  public final TextView capitalLettersText;

  @NonNull
  public final TextView changePasswordDescriptionTextView;

  @NonNull
  public final TextView changePasswordTitleTextView;

  @NonNull
  public final ConstraintLayout cpLoadingLayout;

  @NonNull
  public final ScrollView cpaScrollView;

  @NonNull
  public final ImageView logoImageView1;

  /**
   * Declared and looked up as a TextView, so it is used through the TextView API.
   */
  @NonNull
  public final TextView logoImageView2;

  @NonNull
  public final LinearLayout newPasswordCheckLayout;

  @NonNull
  public final TextInputEditText newPasswordConfirmEditText;

  @NonNull
  public final TextView newPasswordConfirmErrorText;

  @NonNull
  public final TextInputLayout newPasswordConfirmLayout;

  @NonNull
  public final TextInputEditText newPasswordEditText;

  @NonNull
  public final TextInputLayout newPasswordLayout;

  @NonNull
  public final LinearLayout notAsciiLetterError;

  @NonNull
  public final ImageView numbersImage;

  @NonNull
  public final TextView numbersText;

  @NonNull
  public final TextInputEditText oldPasswordEditText;

  @NonNull
  public final TextView oldPasswordErrorTextView;

  @NonNull
  public final TextInputLayout oldPasswordLayout;

  @NonNull
  public final ProgressBar progressBar4;

  @NonNull
  public final ConstraintLayout screenLayout;

  @NonNull
  public final LinearLayout shortPasswordError;

  @NonNull
  public final ImageView smallLettersImage;

  @NonNull
  public final TextView smallLettersText;

  @NonNull
  public final ImageView specialCharactersImage;

  @NonNull
  public final TextView specialCharactersText;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView60;

  @NonNull
  public final Button updatePasswordButton;

  /**
   * Private so that bind is the only way to get an instance; the arguments arrive in the same
   * order as the lookups in bind and are stored without further checks.
   */
  private ActivityChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView capitalLettersImage, @NonNull TextView capitalLettersText,
      @NonNull TextView changePasswordDescriptionTextView,
      @NonNull TextView changePasswordTitleTextView,
      @NonNull ConstraintLayout cpLoadingLayout, @NonNull ScrollView cpaScrollView,
      @NonNull ImageView logoImageView1, @NonNull TextView logoImageView2,
      @NonNull LinearLayout newPasswordCheckLayout,
      @NonNull TextInputEditText newPasswordConfirmEditText,
      @NonNull TextView newPasswordConfirmErrorText,
      @NonNull TextInputLayout newPasswordConfirmLayout,
      @NonNull TextInputEditText newPasswordEditText, @NonNull TextInputLayout newPasswordLayout,
      @NonNull LinearLayout notAsciiLetterError, @NonNull ImageView numbersImage,
      @NonNull TextView numbersText, @NonNull TextInputEditText oldPasswordEditText,
      @NonNull TextView oldPasswordErrorTextView, @NonNull TextInputLayout oldPasswordLayout,
      @NonNull ProgressBar progressBar4, @NonNull ConstraintLayout screenLayout,
      @NonNull LinearLayout shortPasswordError, @NonNull ImageView smallLettersImage,
      @NonNull TextView smallLettersText, @NonNull ImageView specialCharactersImage,
      @NonNull TextView specialCharactersText, @NonNull TextView textView24,
      @NonNull TextView textView60, @NonNull Button updatePasswordButton) {
    this.rootView = rootView;
    this.capitalLettersImage = capitalLettersImage;
    this.capitalLettersText = capitalLettersText;
    this.changePasswordDescriptionTextView = changePasswordDescriptionTextView;
    this.changePasswordTitleTextView = changePasswordTitleTextView;
    this.cpLoadingLayout = cpLoadingLayout;
    this.cpaScrollView = cpaScrollView;
    this.logoImageView1 = logoImageView1;
    this.logoImageView2 = logoImageView2;
    this.newPasswordCheckLayout = newPasswordCheckLayout;
    this.newPasswordConfirmEditText = newPasswordConfirmEditText;
    this.newPasswordConfirmErrorText = newPasswordConfirmErrorText;
    this.newPasswordConfirmLayout = newPasswordConfirmLayout;
    this.newPasswordEditText = newPasswordEditText;
    this.newPasswordLayout = newPasswordLayout;
    this.notAsciiLetterError = notAsciiLetterError;
    this.numbersImage = numbersImage;
    this.numbersText = numbersText;
    this.oldPasswordEditText = oldPasswordEditText;
    this.oldPasswordErrorTextView = oldPasswordErrorTextView;
    this.oldPasswordLayout = oldPasswordLayout;
    this.progressBar4 = progressBar4;
    this.screenLayout = screenLayout;
    this.shortPasswordError = shortPasswordError;
    this.smallLettersImage = smallLettersImage;
    this.smallLettersText = smallLettersText;
    this.specialCharactersImage = specialCharactersImage;
    this.specialCharactersText = specialCharactersText;
    this.textView24 = textView24;
    this.textView60 = textView60;
    this.updatePasswordButton = updatePasswordButton;
  }

  /**
   * Implements ViewBinding.getRoot with a narrower ConstraintLayout return type, so callers get
   * the root's own class without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view passed to bind, so showing it displays the same tree the fields point
    // into.
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the layout's root gets no LayoutParams from its XML layout attributes,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attaching, because inflating with attachment returns
    // the parent rather than the layout's root; a non-null parent still lets the root's layout
    // attributes produce LayoutParams.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      // Attaches by hand after inflating; attachToParent set to true with a null parent makes this
      // call throw NullPointerException.
      parent.addView(root);
    }
    // bind runs in both cases, so an attached root is checked only after it has already been added
    // to parent.
    return bind(root);
  }

  /**
   * Looks up each required view by its R.id under rootView, one after another in a fixed order,
   * and returns a binding only when all thirty are present; rootView may come from inflate or from
   * a layout inflated elsewhere, as long as it contains those ids.
   */
  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // id is written before each lookup so that, after any break, it still holds the id of the
      // view that was not found.
      id = R.id.capital_letters_image;
      // findChildViewById searches the views below rootView and yields null when none has the id;
      // its generic return type lets the result be assigned to the expected class without a
      // written cast, so a view with that id but a different class throws ClassCastException at
      // this assignment.
      ImageView capitalLettersImage = ViewBindings.findChildViewById(rootView, id);
      if (capitalLettersImage == null) {
        break missingId;
      }

      id = R.id.capital_letters_text;
      TextView capitalLettersText = ViewBindings.findChildViewById(rootView, id);
      if (capitalLettersText == null) {
        break missingId;
      }

      id = R.id.change_password_description_text_view;
      TextView changePasswordDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.change_password_title_text_view;
      TextView changePasswordTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordTitleTextView == null) {
        break missingId;
      }

      id = R.id.cp_loading_layout;
      ConstraintLayout cpLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpLoadingLayout == null) {
        break missingId;
      }

      id = R.id.cpa_scroll_view;
      ScrollView cpaScrollView = ViewBindings.findChildViewById(rootView, id);
      if (cpaScrollView == null) {
        break missingId;
      }

      id = R.id.logo_image_view_1;
      ImageView logoImageView1 = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView1 == null) {
        break missingId;
      }

      id = R.id.logo_image_view_2;
      TextView logoImageView2 = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView2 == null) {
        break missingId;
      }

      id = R.id.new_password_check_layout;
      LinearLayout newPasswordCheckLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordCheckLayout == null) {
        break missingId;
      }

      id = R.id.new_password_confirm_edit_text;
      TextInputEditText newPasswordConfirmEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirmEditText == null) {
        break missingId;
      }

      id = R.id.new_password_confirm_error_text;
      TextView newPasswordConfirmErrorText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirmErrorText == null) {
        break missingId;
      }

      id = R.id.new_password_confirm_layout;
      TextInputLayout newPasswordConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirmLayout == null) {
        break missingId;
      }

      // For example, if the layout lacks new_password_edit_text, the first twelve lookups succeed,
      // this thirteenth one breaks out, and the seventeen after it never run.
      id = R.id.new_password_edit_text;
      TextInputEditText newPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEditText == null) {
        break missingId;
      }

      id = R.id.new_password_layout;
      TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.not_ascii_letter_error;
      LinearLayout notAsciiLetterError = ViewBindings.findChildViewById(rootView, id);
      if (notAsciiLetterError == null) {
        break missingId;
      }

      id = R.id.numbers_image;
      ImageView numbersImage = ViewBindings.findChildViewById(rootView, id);
      if (numbersImage == null) {
        break missingId;
      }

      id = R.id.numbers_text;
      TextView numbersText = ViewBindings.findChildViewById(rootView, id);
      if (numbersText == null) {
        break missingId;
      }

      id = R.id.old_password_edit_text;
      TextInputEditText oldPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordEditText == null) {
        break missingId;
      }

      id = R.id.old_password_error_text_view;
      TextView oldPasswordErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordErrorTextView == null) {
        break missingId;
      }

      id = R.id.old_password_layout;
      TextInputLayout oldPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordLayout == null) {
        break missingId;
      }

      id = R.id.progressBar4;
      ProgressBar progressBar4 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar4 == null) {
        break missingId;
      }

      id = R.id.screen_layout;
      ConstraintLayout screenLayout = ViewBindings.findChildViewById(rootView, id);
      if (screenLayout == null) {
        break missingId;
      }

      id = R.id.short_password_error;
      LinearLayout shortPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (shortPasswordError == null) {
        break missingId;
      }

      id = R.id.small_letters_image;
      ImageView smallLettersImage = ViewBindings.findChildViewById(rootView, id);
      if (smallLettersImage == null) {
        break missingId;
      }

      id = R.id.small_letters_text;
      TextView smallLettersText = ViewBindings.findChildViewById(rootView, id);
      if (smallLettersText == null) {
        break missingId;
      }

      id = R.id.special_characters_image;
      ImageView specialCharactersImage = ViewBindings.findChildViewById(rootView, id);
      if (specialCharactersImage == null) {
        break missingId;
      }

      id = R.id.special_characters_text;
      TextView specialCharactersText = ViewBindings.findChildViewById(rootView, id);
      if (specialCharactersText == null) {
        break missingId;
      }

      // textView24 and textView60 are required like every other entry, so removing either id from
      // the layout makes bind fail.
      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.textView60;
      TextView textView60 = ViewBindings.findChildViewById(rootView, id);
      if (textView60 == null) {
        break missingId;
      }

      id = R.id.update_password_button;
      Button updatePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (updatePasswordButton == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all thirty lookups have already succeeded.
      return new ActivityChangePasswordBinding((ConstraintLayout) rootView, capitalLettersImage,
          capitalLettersText, changePasswordDescriptionTextView, changePasswordTitleTextView,
          cpLoadingLayout, cpaScrollView, logoImageView1, logoImageView2, newPasswordCheckLayout,
          newPasswordConfirmEditText, newPasswordConfirmErrorText, newPasswordConfirmLayout,
          newPasswordEditText, newPasswordLayout, notAsciiLetterError, numbersImage, numbersText,
          oldPasswordEditText, oldPasswordErrorTextView, oldPasswordLayout, progressBar4,
          screenLayout, shortPasswordError, smallLettersImage, smallLettersText,
          specialCharactersImage, specialCharactersText, textView24, textView60,
          updatePasswordButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // identifies the missing view by name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull result true, so callers never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
