/*
 * Receives, from NotificationsManager, each filtered notification list and fetch errors.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.UserNotification;

public interface NotificationsManagerDelegate {
    void onDataError(Exception e);
    void onGetUserNotifications(UserNotification[] notifications);
}
