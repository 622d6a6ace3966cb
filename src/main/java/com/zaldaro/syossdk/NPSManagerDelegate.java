/*
 * Listener for NPSManager: a survey to show, an answer's result, or an error.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.UserSurvey;

public interface NPSManagerDelegate {
    void onGetSurveyForScreen(UserSurvey survey);
    void onSurveyRespond(Boolean result);
    void onNPSError(Exception e);
}
