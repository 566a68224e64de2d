package co.belrabex.hypersnapsdk.objects;

import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.objects.HVResponse (not served): what a
 * capture or a call hands back, the service's answer and the path of the captured image.
 */
public class HVResponse {
    private final JSONObject apiResult;
    private final String imageURI;

    public HVResponse(JSONObject apiResult, String imageURI) {
        this.apiResult = apiResult;
        this.imageURI = imageURI;
    }

    /** The vendor service's answer (null when no call was answered). */
    public JSONObject getApiResult() {
        return apiResult;
    }

    /** The captured image's file path (null for a call that captured nothing). */
    public String getImageURI() {
        return imageURI;
    }
}
