/*
 * Looks up the audit-note row's text and over-location views by id, casts them and stores them on
 * a CENote.ViewHolder. findRequiredView makes a missing view fail at bind time, naming the field
 * in the message.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class CENote$ViewHolder$$ViewBinder<T extends nz.co.dalrelin.android.crichq.engine.stats.gamestats.CENote.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_audit_note_text, "field 'textViewNoteText'");
    target.textViewNoteText = finder.castView(view, R.id.textView_audit_note_text, "field 'textViewNoteText'");
    view = finder.findRequiredView(source, R.id.textView_audit_note_location, "field 'textViewNoteOvers'");
    target.textViewNoteOvers = finder.castView(view, R.id.textView_audit_note_location, "field 'textViewNoteOvers'");
  }

  /**
   * Clears both references so the holder no longer keeps the row's views.
   */
  @Override public void unbind(final T target) {
    target.textViewNoteText = null;
    target.textViewNoteOvers = null;
  }
}
