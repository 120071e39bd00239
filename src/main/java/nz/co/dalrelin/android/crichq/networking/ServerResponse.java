/*
 * Simple mutable holder pairing a raw integer error code with a JSON string from the server.
 */
package nz.co.dalrelin.android.crichq.networking;

/**
 * Server response.
 */
public class ServerResponse {

    /**
     * Set to -1 so that "no code received" stays distinct from ResponseCode.NO_ERROR, which is 0.
     */
    public static final int NO_ERROR_SET = -1;
    private int errorCode = NO_ERROR_SET;
    private String jsonString = "";

    public ServerResponse() {

    }

    public ServerResponse(final int errorCode) {
        this.errorCode = errorCode;
    }

    public ServerResponse(final int errorCode, final String jsonString) {
        setErrorCode(errorCode);
        setJsonString(jsonString);
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setJsonString(final String jsonString) {
        this.jsonString = jsonString;
    }

    public String getJsonString() {
        return jsonString;
    }
}
