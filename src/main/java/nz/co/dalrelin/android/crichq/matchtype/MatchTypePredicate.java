/*
 * Filters match types by innings count; the count is stored as a database column and can be
 * carried between activities in a Parcel. With a count of 2 it accepts only two-innings match
 * types, and with 1 only the others. Any other count, including the default 0, rejects everything.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Predicate;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DbEntity;

import org.jetbrains.annotations.NotNull;

public class MatchTypePredicate extends DbEntity implements Predicate<MatchType>, Parcelable {

    @DatabaseField
    private int numberOfInnings = 0;

    /**
     * ORMLite needs a no-argument constructor to build instances from database rows.
     */
    public MatchTypePredicate() {
    }

    public MatchTypePredicate(int numberOfInnings) {
        this.numberOfInnings = numberOfInnings;
    }

    @Override
    public boolean apply(@NotNull MatchType matchType) {
        boolean twoInningsMatchType = matchType.isTwoInningsMatchType();
        // For example, numberOfInnings 1 with a two-innings match type gives false, because
        // neither side of the or holds.
        return  (twoInningsMatchType && numberOfInnings == 2 )
                ||  (!twoInningsMatchType && numberOfInnings == 1) ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        out.writeInt(numberOfInnings);
    }

    public static final Parcelable.Creator<MatchTypePredicate> CREATOR
            = new Parcelable.Creator<MatchTypePredicate>() {
            @Override
            public MatchTypePredicate createFromParcel(@NotNull Parcel in) {
                return new MatchTypePredicate(in);
            }

            @NotNull
            @Override
            public MatchTypePredicate[] newArray(int size) {
                return new MatchTypePredicate[size];
            }
        };

    /**
     * Reads the single int that writeToParcel wrote. The two methods must stay in the same order
     * and match the same fields.
     */
    private MatchTypePredicate(@NotNull Parcel in) {
        numberOfInnings = in.readInt();
    }

}
