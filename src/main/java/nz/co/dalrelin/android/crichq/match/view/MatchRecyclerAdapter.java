/*
 * Shows a list of matches grouped under date headers, with banner ads mixed in by the base
 * adapter. Whenever items enter the list, through the constructor or addAll, injectDates walks the
 * new range and inserts a DateItem before each match whose start date differs from the match
 * before it. Binding is split by view type: match rows get names, crests and innings scores in
 * batting order plus a highlighted winning score, and date rows get their header text.
 * onBindMatchViewHolder first calls updateHomeAndAwayTeamResultCategory, which writes two fields
 * that the rest of that bind reads, so those values only mean something within one bind call.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.match.model.InningsScore;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;

import org.jetbrains.annotations.NotNull;

public class MatchRecyclerAdapter extends FixedBannerAdRecyclerAdapter {
    private static final String AD_UNIT_ID = "/00000000/ad_unit_placeholder";

    /**
     * Handed to the base adapter. Wherever ads are placed, injectDates expects a match two places
     * before any ad that comes ahead of a match, or it throws.
     */
    private static final int MATCHES_BETWEEN_ADS = 5;
    /**
     * Weak so the adapter does not keep the activity alive; each use calls get() again, and the
     * colour changes are skipped once it has been cleared.
     */
    protected final WeakReference<FragmentActivity> activityWeakReference;
    /**
     * Result categories for the match being bound, written by updateHomeAndAwayTeamResultCategory
     * and read right after in onBindMatchViewHolder; they carry no meaning between binds.
     */
    private int homeTeamResultCategory;
    private int awayTeamResultCategory;

    public MatchRecyclerAdapter(@NotNull List<RecyclableListItem> objects, @NotNull FragmentActivity activity) {
        // The trailing argument is the match view type that isMatchViewType and
        // onCreateCustomViewHolder also test for.
        super(objects, activity, MATCHES_BETWEEN_ADS, AD_UNIT_ID, Match.VIEW_TYPE);
        activityWeakReference = new WeakReference<>(activity);
        // The list given to the constructor gets its headers here, scanning from the very first
        // item.
        injectDates(0);
    }

    @Override
    public void addAll(List<? extends RecyclableListItem> items) {
        // The count is taken before adding, so only the new items are scanned. The first new match
        // is still compared with the last existing match, or with the one before an ad, so a day
        // that carries over from the earlier batch gets no second header.
        int indexToBeginAddingDates = getItemCount();
        super.addAll(items);
        injectDates(indexToBeginAddingDates);
    }

    /**
     * Scans from the given index to the end and inserts a DateItem before each match that is first
     * in the list or whose compareTo against the previous match is non-zero. getItemCount is read
     * on every pass, so the loop also reaches items pushed down by its own inserts. Example with
     * no ads: [M(day A), M(day A), M(day B)] gets a header at 0, none before the second match, and
     * one before the day B match, ending as [D, M, M, D, M].
     */
    private void injectDates(int indexToBeginAddingDates) {
        for (int i = indexToBeginAddingDates; i < getItemCount(); ++i) {
            // Check for Ad or DateItem
            if (!isMatchViewType(i)) {
                continue;
            }

            Match currentMatch = (Match) getItem(i);

            // Check for first Match
            if (i == 0) {
                insertDate(currentMatch, i);
                // After the insert the match sits at i + 1; moving i onto it lets the loop's own
                // increment step past it instead of checking the same match again.
                ++i;
                continue;
            }

            // The item before the current Match was a match, so compare the 2 dates
            // and add a date if different
            if (isMatchViewType(i - 1)) {
                Match previousMatch = (Match) getItem(i - 1);
                // A non-zero result starts a new header; zero lets the match join the previous
                // match's group.
                if (currentMatch.compareTo(previousMatch) != 0) {
                    insertDate(currentMatch, i);
                    ++i;
                }
                continue;
            }

            // The item before the current Match was an Ad, so compare the 2 dates
            // and add a date if different
            if (isMatchViewType(i - 2)) {
                // The item before is not a match, so it is taken to be a single ad, and the match
                // two places back supplies the date to compare.
                Match previousMatch = (Match) getItem(i - 2);
                if (currentMatch.compareTo(previousMatch) != 0) {
                    insertDate(currentMatch, i);
                    ++i;
                }
                continue;
            }

            // This should never happen
            throw new IllegalStateException("Item before ad is not a match");
        }
    }

    /**
     * Ads and date headers both fail this test, which is how injectDates tells matches apart from
     * everything else.
     */
    private boolean isMatchViewType(int position) {
        return getItemViewType(position) == Match.VIEW_TYPE;
    }

    private void insertDate(Match currentMatch, int currentPosition) {
        // The header takes the match's medium start date text. insert puts it at the match's old
        // position and pushes the match down by one.
        insert(new DateItem(currentMatch.getMediumStartDateText()), currentPosition);
    }


    /**
     * Builds holders only for matches and date headers; any other view type that reaches this
     * method throws IllegalArgumentException.
     */
    @Override
    @NotNull
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(@NotNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case Match.VIEW_TYPE: {
                // attachToRoot is false because RecyclerView adds the row to the parent itself;
                // the parent is still passed so the row's layout params are resolved.
                View view = inflater.inflate(R.layout.layout_match_status_header2, parent, false);
                viewHolder = new MatchViewHolder(view);
                break;
            }
            case DateItem.VIEW_TYPE: {
                View view = inflater.inflate(R.layout.list_item_date, parent, false);
                viewHolder = new DateViewHolder(view);
                break;
            }
            default: {
                throw new IllegalArgumentException("View type not defined");
            }
        }
        return viewHolder;
    }

    /**
     * Picks the binder by the item's view type. The casts hold because onCreateCustomViewHolder
     * built the holder class for that same type.
     */
    @Override
    public void onBindCustomViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        RecyclableListItem item = getItem(position);
        switch (type) {
            case Match.VIEW_TYPE: {
                onBindMatchViewHolder((MatchViewHolder) viewHolder, (Match) item);
                break;
            }
            case DateItem.VIEW_TYPE: {
                onBindDateViewHolder((DateViewHolder) viewHolder, (DateItem) item);
                break;
            }
            default: {
                throw new IllegalArgumentException("View type not defined");
            }
        }
    }

    /**
     * Lays the card out by batting order, not by home and away. Team 1 on the card is whichever
     * side batted first, and its names, crest, two innings scores and result all come from that
     * side.
     */
    public void onBindMatchViewHolder(MatchViewHolder viewHolder, final Match match) {
        // Bind the data to the viewHolder
        final Activity activity = activityWeakReference.get();
        MatchTeam teamBattingFirst;
        MatchTeam teamBattingSecond;
        String club1;
        String team1;
        String club2;
        String team2;
        String imageUrl1 = null;
        String imageUrl2 = null;

        if (match.getHomeTeamBattingFirst()) {
            teamBattingFirst = match.getHomeTeam();
            teamBattingSecond = match.getAwayTeam();
        } else {
            teamBattingFirst = match.getAwayTeam();
            teamBattingSecond = match.getHomeTeam();
        }

        // These defaults cover a side with no MatchTeam; they are replaced below only when that
        // side is present.
        club1 = activity.getString(R.string.default_home_name);
        team1 = activity.getString(R.string.default_home_name);
        club2 = activity.getString(R.string.default_away_name);
        team2 = activity.getString(R.string.default_away_name);

        if (teamBattingFirst != null) {
            club1 = teamBattingFirst.getClubName();
            team1 = teamBattingFirst.getName();
            // The image URL stays null when the team record is missing.
            if (teamBattingFirst.getTeam() != null) {
                imageUrl1 = teamBattingFirst.getTeam().getImageUrl();
            }
        }

        if (teamBattingSecond != null) {
            club2 = teamBattingSecond.getClubName();
            team2 = teamBattingSecond.getName();
            if (teamBattingSecond.getTeam() != null) {
                imageUrl2 = teamBattingSecond.getTeam().getImageUrl();
            }
        }

        viewHolder.getTextViewClub1().setText(club1);
        viewHolder.getTextViewClub2().setText(club2);
        viewHolder.getTextViewTeam1().setText(team1);
        viewHolder.getTextViewTeam2().setText(team2);

        // The placeholder shows until the crest loads, and a null URL leaves only the placeholder.
        Picasso.with(activity)
                .load(imageUrl1)
                .placeholder(R.drawable.default_group)
                .into(viewHolder.getImageViewTeam1());

        Picasso.with(activity)
                .load(imageUrl2)
                .placeholder(R.drawable.default_group)
                .into(viewHolder.getImageViewTeam2());

        // Must run before the categories are read below, because it overwrites the values left by
        // the previous bind.
        updateHomeAndAwayTeamResultCategory(match);

        InningsScore inningsScore1;
        InningsScore inningsScore2;
        InningsScore inningsScore3;
        InningsScore inningsScore4;
        int team1ResultCategory;
        int team2ResultCategory;

        // Scores and result categories are swapped the same way as the names, so each half of the
        // card shows one side's innings and result.
        if (match.getHomeTeamBattingFirst()) {
            inningsScore1 = match.getHomeInningsScore1();
            inningsScore2 = match.getHomeInningsScore2();
            team1ResultCategory = homeTeamResultCategory;
            inningsScore3 = match.getAwayInningsScore1();
            inningsScore4 = match.getAwayInningsScore2();
            team2ResultCategory = awayTeamResultCategory;
        } else {
            inningsScore1 = match.getAwayInningsScore1();
            inningsScore2 = match.getAwayInningsScore2();
            team1ResultCategory = awayTeamResultCategory;
            inningsScore3 = match.getHomeInningsScore1();
            inningsScore4 = match.getHomeInningsScore2();
            team2ResultCategory = homeTeamResultCategory;
        }

        // Each call also resets the score's colour and typeface, which clears a highlight left on
        // a recycled card. The winner highlight below must therefore come after these calls.
        setInningsScore(inningsScore1, viewHolder.getTeam1Score1Overs(), viewHolder.getTeam1Score1Score());
        setInningsScore(inningsScore2, viewHolder.getTeam1Score2Overs(), viewHolder.getTeam1Score2Score());
        setInningsScore(inningsScore3, viewHolder.getTeam2Score1Overs(), viewHolder.getTeam2Score1Score());
        setInningsScore(inningsScore4, viewHolder.getTeam2Score2Overs(), viewHolder.getTeam2Score2Score());


        // Bold the winning team if there is one
        if (team1ResultCategory == MatchResult.MATCH_RESULT_CATEGORY_WON) {
            // Only the winner's last innings is marked: the second when present, otherwise the
            // first. For example, a one-innings match won by the side batting second bolds
            // team2Score1Score.
            boolean teamHasSecondInnings = inningsScore2 != null;
            highlightWinningTeam(viewHolder.getTeam1Score1Score(), viewHolder.getTeam1Score2Score(), teamHasSecondInnings);
        } else if (team2ResultCategory == MatchResult.MATCH_RESULT_CATEGORY_WON) {
            boolean teamHasSecondInnings = inningsScore4 != null;
            highlightWinningTeam(viewHolder.getTeam2Score1Score(), viewHolder.getTeam2Score2Score(), teamHasSecondInnings);
        }

        // The listener captures this match, so a recycled card is tied to its new match on each
        // bind. A tap stores the match in AppManager and then starts MatchActivity with the
        // match-centre flag set.
        viewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().setCurrentMatch(match);
                Intent intent = new Intent(activity, MatchActivity.class);
                intent.putExtra("EXTRA_MATCH_CENTRE_MATCH", true);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Marks the second score view when a second innings exists, otherwise the first.
     */
    private void highlightWinningTeam(TextView scoreTextView1, TextView scoreTextView2, boolean hasSecondInnings) {
        if (hasSecondInnings) {
            makeTextBoldAndGreen(scoreTextView2);
        } else {
            makeTextBoldAndGreen(scoreTextView1);
        }
    }


    /**
     * Keeps the current typeface and adds bold. The colour step is skipped if the activity is
     * gone.
     */
    private void makeTextBoldAndGreen(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        if (activityWeakReference.get() != null) {
            textView.setTextColor(ContextCompat.getColor(activityWeakReference.get(), R.color.crichq_green));
        }
    }

    /**
     * Sets both categories from the home team's result alone. Won and lost swap for the away side,
     * and any other category is copied to both; for example, home lost gives away won.
     */
    private void updateHomeAndAwayTeamResultCategory(Match match) {
        if (match.getHomeTeamMatchResult() != null) {
            // Only the home team's result is available, so the away team's result is derived from it
            homeTeamResultCategory = match.getHomeTeamMatchResult().getCategoryId();
            switch (homeTeamResultCategory) {
                case MatchResult.MATCH_RESULT_CATEGORY_WON:
                    awayTeamResultCategory = MatchResult.MATCH_RESULT_CATEGORY_LOST;
                    break;
                case MatchResult.MATCH_RESULT_CATEGORY_LOST:
                    awayTeamResultCategory = MatchResult.MATCH_RESULT_CATEGORY_WON;
                    break;
                default:
                    awayTeamResultCategory = homeTeamResultCategory;
            }
        } else {
            // No result, so don't carry over the previous match's categories
            homeTeamResultCategory = 0;
            awayTeamResultCategory = 0;
        }
    }

    /**
     * A missing innings blanks both views. Otherwise the text is set and the score goes back to
     * grey at normal weight, so a view highlighted for an earlier match starts plain.
     */
    private void setInningsScore(InningsScore inningsScore, TextView overTextView, TextView scoreTextView) {
        if (inningsScore == null) {
            overTextView.setText("");
            scoreTextView.setText("");
        } else {
            overTextView.setText(inningsScore.getOverTextMatchCentre());
            scoreTextView.setText(inningsScore.getScore());

            if (activityWeakReference.get() != null) {
                scoreTextView.setTextColor(ContextCompat.getColor(activityWeakReference.get(), R.color.grey_600));
            }
            // Creating the typeface with NORMAL drops the bold style while keeping the current
            // family.
            scoreTextView.setTypeface(Typeface.create(scoreTextView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }

    private void onBindDateViewHolder(DateViewHolder viewHolder, DateItem dateItem) {
        viewHolder.getTextViewDate().setText(dateItem.getDateText());
    }

    /**
     * Holder for a date header row, whose one text view is bound by ButterKnife from
     * R.id.text_date.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text_date)
        TextView textViewDate;

        public DateViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public TextView getTextViewDate() {
            return textViewDate;
        }
    }


    /**
     * Holder for a match card. Only the card and the two team containers are bound by id on the
     * whole row, because both containers use the same child ids, such as text_club, score1 and
     * text_overs. Each child is then found inside its own container so the two sides do not
     * collide.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.card_match)
        CardView cardView;

        @Bind(R.id.team1)
        RelativeLayout team1Layout;
        private final TextView textViewClub1;
        private final TextView textViewTeam1;
        private final ImageView imageViewTeam1;

        private final RelativeLayout team1ScoreLayout1;
        private final TextView team1Score1Overs;
        private final TextView team1Score1Score;

        private final RelativeLayout team1ScoreLayout2;
        private final TextView team1Score2Overs;
        private final TextView team1Score2Score;

        @Bind(R.id.team2)
        RelativeLayout team2Layout;
        private final TextView textViewClub2;
        private final TextView textViewTeam2;
        private final ImageView imageViewTeam2;

        private final RelativeLayout team2ScoreLayout1;
        private final TextView team2Score1Overs;
        private final TextView team2Score1Score;

        private final RelativeLayout team2ScoreLayout2;
        private final TextView team2Score2Overs;
        private final TextView team2Score2Score;

        public MatchViewHolder(@NotNull View view) {
            super(view);
            // Must come first: the lookups below search inside team1Layout and team2Layout, which
            // this call sets.
            ButterKnife.bind(this, view);

            // Views within team 1 of card
            textViewClub1 = ButterKnife.findById(team1Layout, R.id.text_club);
            textViewTeam1 = ButterKnife.findById(team1Layout, R.id.text_team);
            imageViewTeam1 = ButterKnife.findById(team1Layout, R.id.image_team);

            // Each score layout holds its own overs and score views, so those are searched inside
            // score1 or score2 rather than in the whole team layout.
            team1ScoreLayout1 = ButterKnife.findById(team1Layout, R.id.score1);
            team1Score1Overs = ButterKnife.findById(team1ScoreLayout1, R.id.text_overs);
            team1Score1Score = ButterKnife.findById(team1ScoreLayout1, R.id.text_score);

            team1ScoreLayout2 = ButterKnife.findById(team1Layout, R.id.score2);
            team1Score2Overs = ButterKnife.findById(team1ScoreLayout2, R.id.text_overs);
            team1Score2Score = ButterKnife.findById(team1ScoreLayout2, R.id.text_score);

            // Views within team 2 of card
            textViewClub2 = ButterKnife.findById(team2Layout, R.id.text_club);
            textViewTeam2 = ButterKnife.findById(team2Layout, R.id.text_team);
            imageViewTeam2 = ButterKnife.findById(team2Layout, R.id.image_team);

            team2ScoreLayout1 = ButterKnife.findById(team2Layout, R.id.score1);
            team2Score1Overs = ButterKnife.findById(team2ScoreLayout1, R.id.text_overs);
            team2Score1Score = ButterKnife.findById(team2ScoreLayout1, R.id.text_score);

            team2ScoreLayout2 = ButterKnife.findById(team2Layout, R.id.score2);
            team2Score2Overs = ButterKnife.findById(team2ScoreLayout2, R.id.text_overs);
            team2Score2Score = ButterKnife.findById(team2ScoreLayout2, R.id.text_score);
        }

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

        public TextView getTeam2Score1Overs() {
            return team2Score1Overs;
        }

        public TextView getTeam2Score1Score() {
            return team2Score1Score;
        }

        public TextView getTeam2Score2Overs() {
            return team2Score2Overs;
        }

        public TextView getTeam2Score2Score() {
            return team2Score2Score;
        }

        public TextView getTeam1Score1Overs() {
            return team1Score1Overs;
        }

        public TextView getTeam1Score1Score() {
            return team1Score1Score;
        }

        public TextView getTeam1Score2Overs() {
            return team1Score2Overs;
        }

        public TextView getTeam1Score2Score() {
            return team1Score2Score;
        }

        public CardView getCardView() {
            return cardView;
        }
    }
}
