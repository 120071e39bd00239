/*
 * ButterKnife binder that links each annotated view field of OfficialActivity to its layout view
 * by id. `bind` runs once the layout is set, and `unbind` drops the references. Each field name
 * here must exist, non-private, on OfficialActivity.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * A binder for ButterKnife
 */
public class OfficialActivity$$ViewBinder<T extends OfficialActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imageView_photo, "field 'photoImageView'");
        target.photoImageView = finder.castView(view, R.id.imageView_photo, "field 'photoImageView'");
        view = finder.findRequiredView(source, R.id.textView_title, "field 'lastNameView'");
        target.lastNameView = finder.castView(view, R.id.textView_title, "field 'lastNameView'");
        view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'firstNameView'");
        target.firstNameView = finder.castView(view, R.id.textView_subtitle, "field 'firstNameView'");
        view = finder.findRequiredView(source, R.id.textView_phone_detail, "field 'phoneView'");
        target.phoneView = finder.castView(view, R.id.textView_phone_detail, "field 'phoneView'");
        view = finder.findRequiredView(source, R.id.textView_email_detail, "field 'emailView'");
        target.emailView = finder.castView(view, R.id.textView_email_detail, "field 'emailView'");
        view = finder.findRequiredView(source, R.id.textView_gender_detail, "field 'genderView'");
        target.genderView = finder.castView(view, R.id.textView_gender_detail, "field 'genderView'");
        view = finder.findRequiredView(source, R.id.textView_age_detail, "field 'ageView'");
        target.ageView = finder.castView(view, R.id.textView_age_detail, "field 'ageView'");
        view = finder.findRequiredView(source, R.id.textView_roles_detail, "field 'rolesView'");
        target.rolesView = finder.castView(view, R.id.textView_roles_detail, "field 'rolesView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        target.photoImageView = null;
        target.lastNameView = null;
        target.firstNameView = null;
        target.phoneView = null;
        target.emailView = null;
        target.genderView = null;
        target.ageView = null;
        target.rolesView = null;
        target.swipeRefreshLayout = null;
    }
}
