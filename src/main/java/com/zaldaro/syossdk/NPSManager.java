/*
 * Lazily created singleton that caches user surveys, finds the first unanswered survey for a
 * screen and sends answers. Unsent answers are kept in DataStore under a key built from the
 * current client id and environment name. Creating the instance resends the stored answers
 * synchronously, and each refresh does so again; answers that still fail are written back. The
 * survey list is fetched again when it was never loaded or is older than two minutes, and is
 * otherwise served from memory.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.UserSurvey;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPSManager extends MCCBManager<NPSManagerDelegate> {
    private static final String SURVEYS_KEY_PART = "syos_easy_surveys_";
    private static final long UPDATE_TIMEOUT = 120 * 1000; // 2 min in millisecs.
    private static volatile NPSManager sSoleInstance;
    /**
     * Time of the last successful list fetch; null means never loaded or reset, which forces a
     * refresh.
     */
    private Date loadTime;

    public static NPSManager getInstance(){
        if (sSoleInstance == null){ //if there is no instance available... create new one
            synchronized (NPSManager.class) {
                if (sSoleInstance == null) sSoleInstance = new NPSManager();
            }
        }

        return sSoleInstance;
    }

    // Storage key for unsent survey responses, per client and environment
    private String getSurveysKey() {
        // Built on each call from the current user and environment, so another client or
        // environment reads a different stored list.
        return SURVEYS_KEY_PART + AuthManager.getInstance().getCurrentUser().getClientId() + "_" + SyosAPI.getInstance().getEnvironment().getName();
    }
    private final ArrayList<UserSurvey> userSurveys;

    private NPSManager() {
        // The cache starts with the answers that failed to resend, so those surveys already carry
        // a response.
        this.userSurveys = sendSavedSurveyResponds();
    }

    public void resetLoad() {
        loadTime = null;
        userSurveys.clear();
    }

    private ArrayList<UserSurvey> sendSavedSurveyResponds() {
        ArrayList<UserSurvey> notSubmittedUserSurveys = new ArrayList<>();

        try {
            JSONObject savedSurveys = DataStore.getInstance().loadData(getSurveysKey());
            // The stored list is deleted before resending, and only the failures are saved back,
            // so an answer the server accepted is not resent.
            DataStore.getInstance().deleteData(getSurveysKey());
            if(savedSurveys != null)
            {
                JSONArray savedSurveyArray = savedSurveys.getJSONArray("data");
                for(int i = 0; i < savedSurveyArray.length(); i++){
                    UserSurvey survey = new UserSurvey().load(savedSurveyArray.getJSONObject(i));
                    try {
                        // Here execute() returns the result directly. A null or non-Boolean result
                        // throws into the catch, which counts the survey as not submitted.
                        boolean result = (boolean) SyosAPI.surveyRespond(survey.getUserSurveyId(), survey.getResponse()).execute();
                        //if its fail from some reason... save again
                        if (!result) notSubmittedUserSurveys.add(survey);
                    } catch (Exception e){
                        notSubmittedUserSurveys.add(survey);
                        e.printStackTrace();
                    }
                }

                if(notSubmittedUserSurveys.size() > 0)
                {
                    for(UserSurvey survey : notSubmittedUserSurveys){
                        saveSurvey(survey);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return notSubmittedUserSurveys;
    }

    public void getSurveyForScreen(String screenName) {
        Date today = new Date();
        // Example: a load 90 seconds ago gives 90000 ms, under 120000, so the cache is used; after
        // 150 seconds the list is fetched again.
        boolean forceUpdate = loadTime == null || today.getTime() - loadTime.getTime() > UPDATE_TIMEOUT;
        if(forceUpdate) {
            sendSavedSurveyResponds();
            SyosAPI.getUserSurveysObjects().execute(new PartialAsyncResult<UserSurvey[]>() {
                @Override
                public void success(UserSurvey[] result, ApiMethod<UserSurvey[]> request) {
                    loadTime = new Date();
                    // Merging keeps the cached entries, including those with a saved response, and
                    // appends only the server surveys whose id isn't cached yet, so a locally
                    // answered survey is not offered again.
                    if(userSurveys.size() > 0) {
                        for(UserSurvey rs : result){
                            boolean exists = false;
                            for (UserSurvey currentSurvey : userSurveys){
                                if(rs.getUserSurveyId() == currentSurvey.getUserSurveyId()) {
                                    exists = true;
                                    break;
                                }
                            }
                            if(!exists) userSurveys.add(rs);
                        }
                    } else userSurveys.addAll(Arrays.asList(result));
                    // Only the first unanswered survey whose checkScreen accepts the screen is
                    // reported; if none matches, no delegate is called.
                    for(UserSurvey survey: userSurveys) {
                        if (survey.getResponse() == null) {
                            if(survey.checkScreen(screenName)){
                                for(NPSManagerDelegate delegate: callbacks) delegate.onGetSurveyForScreen(survey);
                                break;
                            }
                        }
                    }
                }

                @Override
                public boolean error(Exception e, ApiMethod<UserSurvey[]> request) {
                    // A failed fetch leaves loadTime unchanged, so the next call tries again, and
                    // no delegate is told.
                    return super.error(e, request);
                }
            });
        } else {
            for(UserSurvey survey: userSurveys) {
                if (survey.getResponse() == null) {
                    if(survey.checkScreen(screenName)){
                        for(NPSManagerDelegate delegate: callbacks) delegate.onGetSurveyForScreen(survey);
                        break;
                    }
                }
            }
        }
    }

    public void surveyRespond(final int surveyId, String response) {
        try {
            // A response that isn't valid JSON is reported through onNPSError, and nothing is sent
            // or saved.
            final JSONObject jsonResponse = new JSONObject(response);
            SyosAPI.surveyRespond(surveyId, jsonResponse).execute(new PartialAsyncResult<Boolean>() {
                @Override
                public void success(Boolean result, ApiMethod<Boolean> request) {
                    // The answered survey is dropped from the cache so it is not offered again.
                    // Breaking right after remove ends the loop before the iterator sees the
                    // change. A response the server did not accept is saved for another retry.
                    if (!Boolean.TRUE.equals(result)) {
                        // save again
                        saveSurvey(surveyId, jsonResponse);
                    } else {
                        for(UserSurvey survey: userSurveys) {
                            if(survey.getUserSurveyId() == surveyId) {
                                userSurveys.remove(survey);
                                break;
                            }
                        }
                    }
                    for(NPSManagerDelegate delegate: callbacks) delegate.onSurveyRespond(result);
                }

                @Override
                public boolean error(Exception e, ApiMethod<Boolean> request) {
                    // save again
                    saveSurvey(surveyId, jsonResponse);
                    for(NPSManagerDelegate delegate: callbacks) delegate.onNPSError(e);
                    return super.error(e, request);
                }
            });
        } catch (JSONException e){
            for(NPSManagerDelegate delegate: callbacks) delegate.onNPSError(e);
        }
    }

    private void saveSurvey(int surveyId, JSONObject response) {
        final UserSurvey userSurvey = new UserSurvey();
        userSurvey.setUserSurveyData(surveyId, response);

        saveSurvey(userSurvey);
    }

    /**
     * Stores at most one entry per survey id in the saved list under "data"; if the id is already
     * stored, the method returns early, so the first stored response wins. It then swaps any
     * cached survey with that id for this one.
     */
    private void saveSurvey(final UserSurvey userSurveyToSave) {
        try {
            final JSONArray allSurveys;
            JSONObject savedSurveys = DataStore.getInstance().loadData(getSurveysKey());
            if(savedSurveys != null)
            {
                //save survey only once
                allSurveys = savedSurveys.getJSONArray("data");
                for(int i = 0; i < allSurveys.length(); i++){
                    UserSurvey savedItem = new UserSurvey().load(allSurveys.getJSONObject(i));
                    if(userSurveyToSave.getUserSurveyId() == savedItem.getUserSurveyId())
                        return;
                }
            } else {
                allSurveys = new JSONArray();
            }

            allSurveys.put(userSurveyToSave.toJSON());

            // The anonymous JSONObject fills itself in an initializer block, which needs its own
            // catch because put declares JSONException.
            DataStore.getInstance().saveData(getSurveysKey(), new JSONObject(){{
                try {
                    put("data", allSurveys);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});

            for(UserSurvey survey: userSurveys) {
                if(survey.getUserSurveyId() == userSurveyToSave.getUserSurveyId()) {
                    // Changing the list inside the for-each works only because break ends the loop
                    // before the iterator advances; the replacement moves to the end of the list.
                    userSurveys.remove(survey);
                    userSurveys.add(userSurveyToSave);
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
