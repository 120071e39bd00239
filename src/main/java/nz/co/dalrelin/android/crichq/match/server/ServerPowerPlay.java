/*
 * Holds one power play entry read from the server's JSON and returns its text unchanged as the
 * scorecard line.
 */
package nz.co.dalrelin.android.crichq.match.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ServerPowerPlay implements PowerPlay, Serializable {

    @Expose
    private String text;

    @Override
    public String getScorecardPowerPlayString() {
        return text;
    }
}
