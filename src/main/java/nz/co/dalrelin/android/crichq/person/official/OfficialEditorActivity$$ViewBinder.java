/*
 * Binds each of the sixteen view fields of OfficialEditorActivity to the view with its layout id,
 * and clears them again. bind looks every id up in the source through the finder as a required
 * view, then casts it to the field's declared type before assigning it. unbind sets the same
 * sixteen fields back to null, so the activity stops holding those views until bind runs again.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * The type parameter lets one binder serve OfficialEditorActivity or any subclass of it. Because
 * it assigns target fields directly, those fields must be visible from this package and so cannot
 * be private.
 */
@SuppressWarnings("ConstantConditions")
public class OfficialEditorActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.person.official.OfficialEditorActivity>
        implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found and then cast in two steps that share the one local variable. The quoted
   * string names the field in the error message, so a layout that lacks an id, or holds a view of
   * another type, fails here rather than later on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollView1, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView1, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.imageButton_profile, "field 'photoButton'");
    target.photoButton = (ImageButton) finder.castView(view, R.id.imageButton_profile, "field 'photoButton'");
    view = finder.findRequiredView(source, R.id.button_contact_import, "field 'contactImportButton'");
    target.contactImportButton = (Button) finder.castView(view, R.id.button_contact_import, "field 'contactImportButton'");
    view = finder.findRequiredView(source, R.id.editText_first_name, "field 'firstNameView'");
    target.firstNameView = (EditText) finder.castView(view, R.id.editText_first_name, "field 'firstNameView'");
    view = finder.findRequiredView(source, R.id.editText_last_name, "field 'lastNameView'");
    target.lastNameView = (EditText) finder.castView(view, R.id.editText_last_name, "field 'lastNameView'");
    view = finder.findRequiredView(source, R.id.editText_phone, "field 'phoneView'");
    target.phoneView = (EditText) finder.castView(view, R.id.editText_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.editText_email, "field 'emailView'");
    target.emailView = (EditText) finder.castView(view, R.id.editText_email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.spinner_gender, "field 'genderSpinner'");
    target.genderSpinner = (Spinner) finder.castView(view, R.id.spinner_gender, "field 'genderSpinner'");
    view = finder.findRequiredView(source, R.id.button_birthday, "field 'birthdayBtn'");
    target.birthdayBtn = (Button) finder.castView(view, R.id.button_birthday, "field 'birthdayBtn'");
    view = finder.findRequiredView(source, R.id.button_clear_birthday, "field 'clearBirthdayButton'");
    target.clearBirthdayButton = (ImageButton) finder.castView(view, R.id.button_clear_birthday, "field 'clearBirthdayButton'");
    view = finder.findRequiredView(source, R.id.checkBox_umpire, "field 'umpireCheckBox'");
    target.umpireCheckBox = (CheckBox) finder.castView(view, R.id.checkBox_umpire, "field 'umpireCheckBox'");
    view = finder.findRequiredView(source, R.id.checkBox_third_umpire, "field 'thirdUmpireCheckBox'");
    target.thirdUmpireCheckBox = (CheckBox) finder.castView(view, R.id.checkBox_third_umpire, "field 'thirdUmpireCheckBox'");
    view = finder.findRequiredView(source, R.id.checkBox_fourth_official, "field 'fourthOfficialCheckBox'");
    target.fourthOfficialCheckBox = (CheckBox) finder.castView(view, R.id.checkBox_fourth_official, "field 'fourthOfficialCheckBox'");
    view = finder.findRequiredView(source, R.id.checkBox_scorer, "field 'scorerCheckBox'");
    target.scorerCheckBox = (CheckBox) finder.castView(view, R.id.checkBox_scorer, "field 'scorerCheckBox'");
    view = finder.findRequiredView(source, R.id.checkBox_match_referee, "field 'matchRefereeCheckBox'");
    target.matchRefereeCheckBox = (CheckBox) finder.castView(view, R.id.checkBox_match_referee, "field 'matchRefereeCheckBox'");
    view = finder.findRequiredView(source, R.id.checkBox_groundsman, "field 'groundsmanCheckBox'");
    target.groundsmanCheckBox = (CheckBox) finder.castView(view, R.id.checkBox_groundsman, "field 'groundsmanCheckBox'");
  }

  /**
   * Every field bound above is reset here. Any activity code that touches one of these views after
   * unbind will get null.
   */
  @Override public void unbind(T target) {
    target.scrollView = null;
    target.photoButton = null;
    target.contactImportButton = null;
    target.firstNameView = null;
    target.lastNameView = null;
    target.phoneView = null;
    target.emailView = null;
    target.genderSpinner = null;
    target.birthdayBtn = null;
    target.clearBirthdayButton = null;
    target.umpireCheckBox = null;
    target.thirdUmpireCheckBox = null;
    target.fourthOfficialCheckBox = null;
    target.scorerCheckBox = null;
    target.matchRefereeCheckBox = null;
    target.groundsmanCheckBox = null;
  }
}
