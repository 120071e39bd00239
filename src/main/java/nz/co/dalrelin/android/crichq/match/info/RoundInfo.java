/*
 * Gson model of a competition round: its number, which stays 0 when the JSON has none, and its
 * draw, read from the "draw" key.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A round of a competition draw.
 */
public class RoundInfo {
    @Expose
    private int number;
    @Expose
    @SerializedName("draw")
    private DrawInfo drawInfo;

    public int getNumber() {
        return number;
    }

    public DrawInfo getDrawInfo() {
        return drawInfo;
    }
}
