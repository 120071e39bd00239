/*
 * Gson model holding only the name of a competition's organisation.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;

/**
 * The organisation that runs a competition.
 */
public class OrganisationInfo {
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
