/*
 * Looks up the six views of a checkable entity row by id in the given source and stores each in
 * the matching field of the adapter's ViewHolder. On unbind it sets all six fields back to null,
 * so the holder keeps no reference to the row's views.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class SyncableEntitySeparatorAdapter$ViewHolder$$ViewBinder<T extends SyncableEntitySeparatorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a missing id using the quoted field description, and castView then
    // narrows the found view to the field's type.
    view = finder.findRequiredView(source, R.id.imageView_photo, "field 'photoImageView'");
    target.photoImageView = finder.castView(view, R.id.imageView_photo, "field 'photoImageView'");
    view = finder.findRequiredView(source, R.id.textView_title, "field 'textViewTitle'");
    target.textViewTitle = finder.castView(view, R.id.textView_title, "field 'textViewTitle'");
    view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'textViewSubtitle'");
    target.textViewSubtitle = finder.castView(view, R.id.textView_subtitle, "field 'textViewSubtitle'");
    view = finder.findRequiredView(source, R.id.imageView_verified, "field 'verifiedImageView'");
    target.verifiedImageView = finder.castView(view, R.id.imageView_verified, "field 'verifiedImageView'");
    view = finder.findRequiredView(source, R.id.layout_entity_header, "field 'entityHeaderLayout'");
    target.entityHeaderLayout = finder.castView(view, R.id.layout_entity_header, "field 'entityHeaderLayout'");
    view = finder.findRequiredView(source, R.id.imageView_check_box, "field 'checkBoxImageView'");
    target.checkBoxImageView = finder.castView(view, R.id.imageView_check_box, "field 'checkBoxImageView'");
  }

  @Override public void unbind(T target) {
    // Must clear the same fields that bind assigns, so every reference set there is released here.
    target.photoImageView = null;
    target.textViewTitle = null;
    target.textViewSubtitle = null;
    target.verifiedImageView = null;
    target.entityHeaderLayout = null;
    target.checkBoxImageView = null;
  }
}
