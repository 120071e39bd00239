/*
 * Gson model of one official, holding only a name that can also be set through setName.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;

/**
 * An official of a match.
 */
public class OfficialInfo {
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, so that a list of officials can be joined into display text.
     */
    @Override
    public String toString() {
        return name;
    }
}
