/*
 * Gives typed, checked access to the eight child views of a phone and e-mail form: a
 * CountryCodePicker, two input layouts with their edit texts, a next button, a progress bar and a
 * stage label. inflate builds R.layout.activity_personal_data_form and passes its root to bind.
 * bind finds each view in a fixed order and either throws, naming the first missing one, or hands
 * them all with the ConstraintLayout root to the private constructor. Each instance therefore
 * holds only non-null views, found once.
 */
package com.weltabex.easytemp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.weltabex.easytemp.R;

/**
 * Views of the phone and e-mail form shared by the sign-up and password-reset flows.
 */
public final class ActivityPersonalDataFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Its class comes from an outside library, and bind's lookup casts to it; a view of another
   * class under pdf_country_code_picker makes bind throw ClassCastException.
   */
  @NonNull
  public final CountryCodePicker pdfCountryCodePicker;

  @NonNull
  public final TextInputEditText pdfEmailEditText;

  @NonNull
  public final TextInputLayout pdfEmailInputLayout;

  @NonNull
  public final Button pdfNextButton;

  @NonNull
  public final TextInputEditText pdfPhoneNumberEditText;

  @NonNull
  public final TextInputLayout pdfPhoneNumberInputLayout;

  @NonNull
  public final ProgressBar pdfProgressBar;

  @NonNull
  public final TextView pdfStage;

  /**
   * Private and called only by bind after all eight lookups succeeded.
   */
  private ActivityPersonalDataFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull CountryCodePicker pdfCountryCodePicker, @NonNull TextInputEditText pdfEmailEditText,
      @NonNull TextInputLayout pdfEmailInputLayout, @NonNull Button pdfNextButton,
      @NonNull TextInputEditText pdfPhoneNumberEditText,
      @NonNull TextInputLayout pdfPhoneNumberInputLayout, @NonNull ProgressBar pdfProgressBar,
      @NonNull TextView pdfStage) {
    this.rootView = rootView;
    this.pdfCountryCodePicker = pdfCountryCodePicker;
    this.pdfEmailEditText = pdfEmailEditText;
    this.pdfEmailInputLayout = pdfEmailInputLayout;
    this.pdfNextButton = pdfNextButton;
    this.pdfPhoneNumberEditText = pdfPhoneNumberEditText;
    this.pdfPhoneNumberInputLayout = pdfPhoneNumberInputLayout;
    this.pdfProgressBar = pdfProgressBar;
    this.pdfStage = pdfStage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalDataFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalDataFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the layout root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_personal_data_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind still runs after a successful addView, so a missing view throws after the root is
    // already in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalDataFormBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that the first missing view can be reported by name.
    int id;
    // Breaking out of this labeled block means a lookup failed; the success path returns from
    // inside it, so the throw below runs only for a missing view.
    missingId: {
      // If pdf_email_edit_text and pdf_stage were both missing, the email lookup breaks first and
      // the message names it; pdf_stage is never searched.
      id = R.id.pdf_country_code_picker;
      CountryCodePicker pdfCountryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (pdfCountryCodePicker == null) {
        break missingId;
      }

      id = R.id.pdf_email_edit_text;
      TextInputEditText pdfEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (pdfEmailEditText == null) {
        break missingId;
      }

      id = R.id.pdf_email_input_layout;
      TextInputLayout pdfEmailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pdfEmailInputLayout == null) {
        break missingId;
      }

      id = R.id.pdf_next_button;
      Button pdfNextButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfNextButton == null) {
        break missingId;
      }

      id = R.id.pdf_phone_number_edit_text;
      TextInputEditText pdfPhoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (pdfPhoneNumberEditText == null) {
        break missingId;
      }

      id = R.id.pdf_phone_number_input_layout;
      TextInputLayout pdfPhoneNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pdfPhoneNumberInputLayout == null) {
        break missingId;
      }

      id = R.id.pdf_progress_bar;
      ProgressBar pdfProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (pdfProgressBar == null) {
        break missingId;
      }

      id = R.id.pdf_stage;
      TextView pdfStage = ViewBindings.findChildViewById(rootView, id);
      if (pdfStage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or ClassCastException is
      // thrown.
      return new ActivityPersonalDataFormBinding((ConstraintLayout) rootView, pdfCountryCodePicker,
          pdfEmailEditText, pdfEmailInputLayout, pdfNextButton, pdfPhoneNumberEditText,
          pdfPhoneNumberInputLayout, pdfProgressBar, pdfStage);
    }
    // The name comes out as package:type/entry, e.g. ending in :id/pdf_stage when the stage label
    // alone is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
