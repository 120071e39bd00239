/*
 * Binds the five views of an entity row into a ViewHolder's fields when ButterKnife.bind runs on
 * it: each id is looked up as a required view and cast to the field's declared type. Unbind nulls
 * the same five fields.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.view.View;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class SyncableEntitySeparatorRecyclerAdapter$ViewHolder$$ViewBinder<T extends SyncableEntitySeparatorRecyclerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so list_item_entity must contain all five ids or binding fails.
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
  }

  /**
   * Clearing every bound field lets the holder release its views.
   */
  @Override public void unbind(T target) {
    target.photoImageView = null;
    target.textViewTitle = null;
    target.textViewSubtitle = null;
    target.verifiedImageView = null;
    target.entityHeaderLayout = null;
  }
}
