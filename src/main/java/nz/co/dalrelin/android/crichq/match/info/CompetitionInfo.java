/*
 * Gson model of a competition: its name and, read from the "organisation" key, the
 * OrganisationInfo of the body that runs it.
 */
package nz.co.dalrelin.android.crichq.match.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A competition and the organisation that runs it.
 */
public class CompetitionInfo {
    @Expose
    private String name;
    @Expose
    @SerializedName("organisation")
    private OrganisationInfo organisationInfo;

    public String getName() {
        return name;
    }

    public OrganisationInfo getOrganisationInfo() {
        return organisationInfo;
    }
}
