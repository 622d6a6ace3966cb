/*
 * Holds one stored user survey record whose fields are filled from the JSON keys named in the
 * @JsonValue annotations. The id and the response are set together by setUserSurveyData. The
 * screens string is treated as a regular expression by checkScreen.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import org.json.JSONObject;

public class UserSurvey extends StorableObject<UserSurvey> {
    @JsonValue(jsonName = "user_survey_id")
    private int userSurveyId;
    @JsonValue(jsonName = "layout")
    private String layout;

    @JsonValue(jsonName = "screens")
    private String screens;

    @JsonValue(jsonName = "response")
    private JSONObject response;

    public UserSurvey() { }

    public int getUserSurveyId() { return userSurveyId; }

    /**
     * The given responseId becomes the survey id, so both values always change together.
     */
    public void setUserSurveyData(int responseId, JSONObject response) {
        this.userSurveyId = responseId;
        this.response = response;
    }

    public String getLayout() {
        return layout;
    }

    public String getScreens() { return screens; }

    public boolean checkScreen(String screenName) {
        boolean isPresent = false;
        try {
            // The whole screen name must match the screens pattern: "home|settings" matches
            // "settings" but not "settings2". A null screens or screenName, or an invalid pattern,
            // throws inside the try and gives false.
            isPresent = screenName.matches(screens);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPresent;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject s) { this.response = s; }
}
