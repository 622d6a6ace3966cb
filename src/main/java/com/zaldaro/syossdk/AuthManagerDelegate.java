/*
 * Callback interface through which authentication results reach listeners: success values, ids or
 * settings for each operation, with separate error callbacks for signup, login, push status and
 * deactivation.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.UserNotificationSettings;

public interface AuthManagerDelegate {

    void onSignup(Boolean success);

    void onSignupError(Exception e);

    void onUserLoggedIn(AppUser user);

    void onUserLoginError(Exception e);

    void onUserLoggedOut();

    void onResetPassword(Boolean success);

    void onBeginVerificationResult(String verificationId);

    void onFinishVerificationResult(Boolean success);

    void onSetUserNotificationSetting(Boolean success);

    void onGetUserNotificationsSettings(UserNotificationSettings settings);

    void onGetPushStatus(Integer pushBit);

    void onPushStatusError(Exception e);

    void onDeactivationResult(String message);

    void onDeactivationError(Exception e);
}
