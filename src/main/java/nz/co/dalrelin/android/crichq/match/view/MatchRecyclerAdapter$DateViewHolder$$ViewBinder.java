/*
 * Puts the date row's text view into a DateViewHolder: bind looks the view up by R.id.text_date as
 * required and stores it in the holder's field, and unbind sets that field back to null.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class MatchRecyclerAdapter$DateViewHolder$$ViewBinder<T extends MatchRecyclerAdapter.DateViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_date, "field 'textViewDate'");
    target.textViewDate = finder.castView(view, R.id.text_date, "field 'textViewDate'");
  }

  @Override public void unbind(T target) {
    target.textViewDate = null;
  }
}
