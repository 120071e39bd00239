/*
 * Binds and unbinds the six views of a content-ad row. bind looks up each view by its resource id
 * under the given source, casts it to the field's type and stores it on the holder. unbind clears
 * the same six fields so the holder no longer refers to those views.
 */
package nz.co.dalrelin.android.crichq.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * The type parameter lets this binder fill any subclass of the holder, since it touches only the
 * six inherited fields.
 */
public class NativeAdRecyclerAdapter$NativeContentAdViewHolder$$ViewBinder<T extends NativeAdRecyclerAdapter.NativeContentAdViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails rather than returning null when the id is absent. The string
        // names the field, so that failure points at the view that is missing.
        view = finder.findRequiredView(source, R.id.contentad_headline, "field 'headlineView'");
        target.headlineView = finder.castView(view, R.id.contentad_headline, "field 'headlineView'");
        view = finder.findRequiredView(source, R.id.contentad_image, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.contentad_image, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.contentad_body, "field 'bodyView'");
        target.bodyView = finder.castView(view, R.id.contentad_body, "field 'bodyView'");
        view = finder.findRequiredView(source, R.id.contentad_call_to_action, "field 'callToActionView'");
        target.callToActionView = finder.castView(view, R.id.contentad_call_to_action, "field 'callToActionView'");
        view = finder.findRequiredView(source, R.id.contentad_logo, "field 'logoView'");
        target.logoView = finder.castView(view, R.id.contentad_logo, "field 'logoView'");
        view = finder.findRequiredView(source, R.id.contentad_advertiser, "field 'advertiserView'");
        target.advertiserView = finder.castView(view, R.id.contentad_advertiser, "field 'advertiserView'");
    }

    @Override public void unbind(T target) {
        target.headlineView = null;
        target.imageView = null;
        target.bodyView = null;
        target.callToActionView = null;
        target.logoView = null;
        target.advertiserView = null;
    }
}
