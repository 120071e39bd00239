/*
 * Binds the four views used by `MatchTypeActivity`: `bind` finds each view by id in the source,
 * casts it to the field's type and assigns it to the target; `unbind` nulls the same four fields.
 * Each lookup is a required one, so a missing view fails at bind time.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

// Generated code from Butter Knife. Do not modify!
public class MatchTypeActivity$$ViewBinder<T extends MatchTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_mt_description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.textView_mt_description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.textView_title, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.textView_title, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'nameSubtitleView'");
    target.nameSubtitleView = finder.castView(view, R.id.textView_subtitle, "field 'nameSubtitleView'");
    view = finder.findRequiredView(source, R.id.imageView_photo, "field 'imagePhotoView'");
    target.imagePhotoView = finder.castView(view, R.id.imageView_photo, "field 'imagePhotoView'");
  }

  /**
   * Clears the references so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.descriptionView = null;
    target.nameView = null;
    target.nameSubtitleView = null;
    target.imagePhotoView = null;
  }
}
