/*
 * Copies the nine views of one match row into a MatchesAdapter.ViewHolder's package-private fields
 * and clears them again. ButterKnife.bind, called from the ViewHolder constructor, finds this
 * binder by its class name and runs bind, passing the row view as source; unbind reverses that by
 * dropping every reference.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * View bindings for the ViewHolder
 */

public class MatchesAdapter$ViewHolder$$ViewBinder<T extends MatchesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps. findRequiredView fails with an error naming the quoted field if
     * the id is absent from the row view. castView then fails the same way if the view found is
     * not the field's type, so a layout change shows up here at bind time rather than later in
     * getView.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        // One local is reused for every lookup, because each view is stored into its field before
        // the next lookup replaces it.
        View view;

        // Ids without a suffix belong to the first side and ids ending in 2 to the second, so
        // text_club fills textViewClub1 and text_club2 fills textViewClub2.
        view = finder.findRequiredView(source, R.id.text_club, "field 'textViewClub1'");
        target.textViewClub1 = finder.castView(view, R.id.text_club, "field 'textViewClub1'");

        view = finder.findRequiredView(source, R.id.text_club2, "field 'textViewClub2'");
        target.textViewClub2 = finder.castView(view, R.id.text_club2, "field 'textViewClub2'");

        view = finder.findRequiredView(source, R.id.text_team, "field 'textViewTeam1'");
        target.textViewTeam1 = finder.castView(view, R.id.text_team, "field 'textViewTeam1'");

        view = finder.findRequiredView(source, R.id.text_team2, "field 'textViewTeam2'");
        target.textViewTeam2 = finder.castView(view, R.id.text_team2, "field 'textViewTeam2'");

        // The cast here yields ImageView rather than TextView, because castView takes its type
        // from the field it is assigned to.
        view = finder.findRequiredView(source, R.id.image_team, "field 'imageViewTeam1'");
        target.imageViewTeam1 = finder.castView(view, R.id.image_team, "field 'imageViewTeam1'");

        view = finder.findRequiredView(source, R.id.image_team2, "field 'imageViewTeam2'");
        target.imageViewTeam2 = finder.castView(view, R.id.image_team2, "field 'imageViewTeam2'");

        view = finder.findRequiredView(source, R.id.text_status, "field 'textViewStatus'");
        target.textViewStatus = finder.castView(view, R.id.text_status, "field 'textViewStatus'");

        view = finder.findRequiredView(source, R.id.text_date, "field 'textViewDate'");
        target.textViewDate = finder.castView(view, R.id.text_date, "field 'textViewDate'");

        view = finder.findRequiredView(source, R.id.text_ground, "field 'textViewGround'");
        target.textViewGround = finder.castView(view, R.id.text_ground, "field 'textViewGround'");
    }

    /**
     * Nulls the same nine fields that bind fills, so a field added to bind must also be cleared
     * here.
     */
    @Override
    public void unbind(T target) {

        target.textViewClub1 = null;
        target.textViewClub2 = null;

        target.textViewTeam1 = null;
        target.textViewTeam2 = null;

        target.imageViewTeam1 = null;
        target.imageViewTeam2 = null;

        target.textViewStatus = null;
        target.textViewDate = null;
        target.textViewGround = null;
    }
}
