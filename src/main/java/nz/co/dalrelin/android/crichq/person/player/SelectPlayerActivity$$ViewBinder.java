/*
 * Connects the three header views of SelectPlayerActivity to its fields when the activity is
 * bound, and clears those fields again when it is unbound.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class SelectPlayerActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up with findRequiredView, which fails with an error quoting the given
   * field description if the id is missing. castView then narrows the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView_photo, "field 'teamImageView'");
    target.teamImageView = finder.castView(view, R.id.imageView_photo, "field 'teamImageView'");
    view = finder.findRequiredView(source, R.id.textView_title, "field 'teamTitleView'");
    target.teamTitleView = finder.castView(view, R.id.textView_title, "field 'teamTitleView'");
    view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'teamSubtitleView'");
    target.teamSubtitleView = finder.castView(view, R.id.textView_subtitle, "field 'teamSubtitleView'");
  }

  /**
   * Nulls the same three fields so the activity no longer holds the views once unbound.
   */
  @Override public void unbind(T target) {
    target.teamImageView = null;
    target.teamTitleView = null;
    target.teamSubtitleView = null;
  }
}
