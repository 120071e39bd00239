/*
 * Holds one scorecard note read from the server's JSON and returns its text unchanged as the note
 * string.
 */
package nz.co.dalrelin.android.crichq.match.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ServerNote implements Note, Serializable {

    @Expose
    private String text;

    @Override
    public String getScorecardNoteString() {
        return text;
    }
}
