/*
 * Connects the activity's seven view fields to views found in its inflated layout, and clears them
 * again. bind looks up each id with findRequiredView, which fails with an error naming the given
 * field description when the view is absent, and then casts the view to the field's declared type.
 * unbind sets every bound field back to null, so the activity must not touch these views after
 * that.
 */
package nz.co.dalrelin.android.crichq.ground;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;

import nz.co.dalrelin.android.crichq.R;

// Generated code from Butter Knife. Do not modify!
public class GroundEditorMapActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.ground.GroundEditorMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_main, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.layout_main, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.editText_name, "field 'groundNameView'");
    target.groundNameView = finder.castView(view, R.id.editText_name, "field 'groundNameView'");
    view = finder.findRequiredView(source, R.id.editText_description, "field 'groundDescriptionView'");
    target.groundDescriptionView = finder.castView(view, R.id.editText_description, "field 'groundDescriptionView'");
    view = finder.findRequiredView(source, R.id.textView_region, "field 'regionTitle'");
    target.regionTitle = finder.castView(view, R.id.textView_region, "field 'regionTitle'");
    view = finder.findRequiredView(source, R.id.spinner_region, "field 'regionSpinner'");
    target.regionSpinner = finder.castView(view, R.id.spinner_region, "field 'regionSpinner'");
    view = finder.findRequiredView(source, R.id.spinner_country, "field 'countrySpinner'");
    target.countrySpinner = finder.castView(view, R.id.spinner_country, "field 'countrySpinner'");
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map, "field 'mapView'");
  }

  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.groundNameView = null;
    target.groundDescriptionView = null;
    target.regionTitle = null;
    target.regionSpinner = null;
    target.countrySpinner = null;
    target.mapView = null;
  }
}
