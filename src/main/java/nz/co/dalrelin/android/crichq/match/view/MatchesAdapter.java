/*
 * Turns a list of Match objects into list rows showing two club names, two team names, two team
 * images, the ground, the start date and a status line. getView reuses recycled row views, whose
 * ViewHolder is kept in the view's tag and whose fields ButterKnife fills once, when the holder is
 * built. For each row it replaces a missing home or away side with default names, loads each team
 * image with Picasso behind a placeholder, and picks the status text, colour and lock icon from
 * the match state. The context passed in at construction serves every string, colour and Picasso
 * lookup.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchesAdapter extends ArrayAdapter<Match> {

    /**
     * Kept so that getView can resolve strings and colours and start Picasso loads.
     */
    private final Context context;

    @NotNull
    private final LayoutInflater inflater;


    /**
     * The resource id goes only to the superclass; getView always inflates
     * layout_match_status_header itself.
     */
    public MatchesAdapter(Context context, int resource, List<Match> matches) {
        super(context, resource, matches);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Only freshly inflated rows get a new holder stored in their tag. A recycled convertView
        // must have come from this method, because the cast below relies on its tag holding a
        // ViewHolder.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_match_status_header, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Match item = getItem(position);

        MatchTeam matchTeam1 = item.getHomeTeam();
        MatchTeam matchTeam2 = item.getAwayTeam();

        // Defaults hold when a side is absent. For example, a match with no away team shows
        // default_away_name as both the second club and the second team, while the home side shows
        // its own names.
        String club1Text = context.getString(R.string.default_home_name);
        String team1Text = context.getString(R.string.default_home_name);
        String club2Text = context.getString(R.string.default_away_name);
        String team2Text = context.getString(R.string.default_away_name);

        // A URL stays null when the side is missing or has no Team. Picasso then makes no request
        // and shows only the placeholder, which also replaces any image left in a recycled row.
        String team1ImageUrl = null;
        String team2ImageUrl = null;

        if (matchTeam1 != null) {

            club1Text = matchTeam1.getClubName();
            team1Text = matchTeam1.getName();

            if (matchTeam1.getTeam() != null) {
                team1ImageUrl = matchTeam1.getTeam().getImageUrl();
            }
        }

        if (matchTeam2 != null) {

            club2Text = matchTeam2.getClubName();
            team2Text = matchTeam2.getName();

            if (matchTeam2.getTeam() != null) {
                team2ImageUrl = matchTeam2.getTeam().getImageUrl();
            }
        }

        viewHolder.getTextViewClub1().setText(club1Text);
        viewHolder.getTextViewClub2().setText(club2Text);

        viewHolder.getTextViewTeam1().setText(team1Text);
        viewHolder.getTextViewTeam2().setText(team2Text);

        viewHolder.getTextViewGround().setText(item.getGroundText());
        viewHolder.getTextViewDate().setText(item.getStartDateText());

        // Each into() call cancels any earlier load aimed at the same ImageView. This stops an
        // image still loading for a row's old match from appearing after the row is reused.
        Picasso.with(context)
                .load(team1ImageUrl)
                .placeholder(R.drawable.default_group)
                .into(viewHolder.getImageViewTeam1());

        Picasso.with(context)
                .load(team2ImageUrl)
                .placeholder(R.drawable.default_group)
                .into(viewHolder.getImageViewTeam2());


        TextView textViewStatus = viewHolder.getTextViewStatus();

        // The lock icon is not held in the ViewHolder, so it is looked up in the row view on every
        // call.
        ImageView lockIcon = (ImageView) convertView.findViewById(R.id.lock_icon);

        // The checks run in priority order, so a locked match shows as locked even if it is also
        // in progress or paused. If none of the three states applies, the status text is cleared
        // and the lock icon hidden.
        if (item.isLocked()) {

            textViewStatus.setText(context.getString(R.string.match_state_locked_notification));
            lockIcon.setVisibility(View.VISIBLE);
            textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.crichq_med_grey));

        } else if (item.inProgress()) {

            textViewStatus.setText(context.getString(R.string.match_state_progress_notification));
            textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.crichq_green));
            lockIcon.setVisibility(View.GONE);

        } else if (item.isPaused()) {

            textViewStatus.setText(context.getString(R.string.match_state_paused_notification));
            textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.crichq_med_grey));
            lockIcon.setVisibility(View.GONE);

        } else {

            textViewStatus.setText("");
            lockIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's views so that getView avoids repeated lookups. The fields are
     * package-private so that the binder can assign them directly.
     */
    public static class ViewHolder {

        @Bind(R.id.text_club)
        TextView textViewClub1;

        @Bind(R.id.text_club2)
        TextView textViewClub2;

        @Bind(R.id.text_team)
        TextView textViewTeam1;

        @Bind(R.id.text_team2)
        TextView textViewTeam2;

        @Bind(R.id.image_team)
        ImageView imageViewTeam1;

        @Bind(R.id.image_team2)
        ImageView imageViewTeam2;

        @Bind(R.id.text_status)
        TextView textViewStatus;

        @Bind(R.id.text_date)
        TextView textViewDate;

        @Bind(R.id.text_ground)
        TextView textViewGround;


        /**
         * All nine fields are filled here, and construction fails if the view lacks any of the
         * bound ids.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * The getters simply expose the bound views to getView.
         */
        public TextView getTextViewClub1() {
            return textViewClub1;
        }

        public TextView getTextViewClub2() {
            return textViewClub2;
        }

        public TextView getTextViewTeam1() {
            return textViewTeam1;
        }

        public TextView getTextViewTeam2() {
            return textViewTeam2;
        }

        public ImageView getImageViewTeam1() {
            return imageViewTeam1;
        }

        public ImageView getImageViewTeam2() {
            return imageViewTeam2;
        }

        public TextView getTextViewStatus() {
            return textViewStatus;
        }

        public TextView getTextViewDate() {
            return textViewDate;
        }

        public TextView getTextViewGround() {
            return textViewGround;
        }


    }
}
