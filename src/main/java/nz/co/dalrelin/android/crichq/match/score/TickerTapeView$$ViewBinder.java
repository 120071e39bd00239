/*
 * Binds the TickerTapeView's single ticker text field to the view with the ticker id, and unbinds
 * it by setting the field back to null.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class TickerTapeView$$ViewBinder<T extends nz.co.dalrelin.android.crichq.match.score.TickerTapeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup throws if the layout has no tv_ticker_tape view, and the error message names the
    // field.
    view = finder.findRequiredView(source, R.id.tv_ticker_tape, "field 'tickerTapeText'");
    target.tickerTapeText = finder.castView(view, R.id.tv_ticker_tape, "field 'tickerTapeText'");
  }

  @Override public void unbind(T target) {
    target.tickerTapeText = null;
  }
}
