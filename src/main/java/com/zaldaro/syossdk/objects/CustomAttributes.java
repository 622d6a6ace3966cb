/*
 * Carries per-status flags from JSON; Alarm.getStatus reads mobile_solve and feedback_type, and
 * Alarm.checkLogData reads hide_on_activity.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class CustomAttributes extends StorableObject<CustomAttributes> {
    @JsonValue(jsonName = "mobile_solve")
    private boolean mobileSolve;
    @JsonValue(jsonName = "feedback_type")
    private String feedbackType;
    @JsonValue(jsonName = "hide_on_activity")
    private boolean hideOnActivity;
    @JsonValue(jsonName = "skip_sgm")
    private boolean skipSgm;
    /**
     * Has no getter here, so this flag is mapped from JSON but not exposed by the class.
     */
    @JsonValue(jsonName = "hide_in_ui")
    private boolean hideInUI;

    public boolean isMobileSolve() {
        return mobileSolve;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public boolean isHideOnActivity() {
        return hideOnActivity;
    }

    public boolean isSkipSgm() {
        return skipSgm;
    }
}
