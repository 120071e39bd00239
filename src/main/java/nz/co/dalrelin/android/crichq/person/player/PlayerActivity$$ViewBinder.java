/*
 * Binds the player screen's layout views to the fields of a PlayerActivity and clears them again.
 * bind looks up each required view by resource id inside source, casts it to the field's declared
 * type and stores it on the target. unbind nulls the same thirteen fields so the target no longer
 * holds the views. bind must run after the layout is set, because every lookup is of a required
 * view.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * The type parameter lets the binder serve PlayerActivity or any subclass of it. The fields are
 * assigned directly, so they must stay non-private and in the same package.
 */
public class PlayerActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.person.player.PlayerActivity>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, final Object source) {
        View view;
        // Each field takes two steps: findRequiredView fails when the id is absent from the
        // layout, and castView converts the found view to the field's type. The quoted text names
        // the field in the error raised when either step fails.
        view = finder.findRequiredView(source, R.id.imageView_photo, "field 'photoImageView'");
        target.photoImageView = finder.castView(view, R.id.imageView_photo, "field 'photoImageView'");
        // The title view feeds lastNameView and the subtitle view feeds firstNameView, so the
        // surname is the heading and the first name sits below it.
        view = finder.findRequiredView(source, R.id.textView_title, "field 'lastNameView'");
        target.lastNameView = finder.castView(view, R.id.textView_title, "field 'lastNameView'");
        view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'firstNameView'");
        target.firstNameView = finder.castView(view, R.id.textView_subtitle, "field 'firstNameView'");
        view = finder.findRequiredView(source, R.id.textView_initials_detail, "field 'initialsView'");
        target.initialsView = finder.castView(view, R.id.textView_initials_detail, "field 'initialsView'");
        view = finder.findRequiredView(source, R.id.textView_phone_detail, "field 'phoneView'");
        target.phoneView = finder.castView(view, R.id.textView_phone_detail, "field 'phoneView'");
        view = finder.findRequiredView(source, R.id.textView_email_detail, "field 'emailView'");
        target.emailView = finder.castView(view, R.id.textView_email_detail, "field 'emailView'");
        view = finder.findRequiredView(source, R.id.textView_gender_detail, "field 'genderView'");
        target.genderView = finder.castView(view, R.id.textView_gender_detail, "field 'genderView'");
        view = finder.findRequiredView(source, R.id.textView_age_detail, "field 'ageView'");
        target.ageView = finder.castView(view, R.id.textView_age_detail, "field 'ageView'");
        view = finder.findRequiredView(source, R.id.textView_bat_hand_detail, "field 'batHandView'");
        target.batHandView = finder.castView(view, R.id.textView_bat_hand_detail, "field 'batHandView'");
        view = finder.findRequiredView(source, R.id.textView_bowl_hand_detail, "field 'bowlHandView'");
        target.bowlHandView = finder.castView(view, R.id.textView_bowl_hand_detail, "field 'bowlHandView'");
        view = finder.findRequiredView(source, R.id.textView_bowl_type_detail, "field 'bowlTypeView'");
        target.bowlTypeView = finder.castView(view, R.id.textView_bowl_type_detail, "field 'bowlTypeView'");
        view = finder.findRequiredView(source, R.id.textView_keeper_detail, "field 'keeperView'");
        target.keeperView = finder.castView(view, R.id.textView_keeper_detail, "field 'keeperView'");
        // The swipe layout is bound like the others; PlayerActivity sets its refresh listener or
        // disables it after binding.
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout =
                finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    }

    @Override
    public void unbind(final T target) {
        target.photoImageView = null;
        target.lastNameView = null;
        target.firstNameView = null;
        target.initialsView = null;
        target.phoneView = null;
        target.emailView = null;
        target.genderView = null;
        target.ageView = null;
        target.batHandView = null;
        target.bowlHandView = null;
        target.bowlTypeView = null;
        target.keeperView = null;
        target.swipeRefreshLayout = null;
    }
}
