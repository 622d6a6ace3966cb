/*
 * Keeps the signed-in user's notifications in memory and in a DataStore cache, fetches newer ones
 * from the API and pushes a type-filtered list to delegates. getUserNotifications first loads the
 * cache, which also filters it. It then asks the server for entries from thirty minutes before the
 * cache time, passing the first id seen per type. The reply is merged ahead of the cached entries,
 * saved and filtered again. filterNotifications also counts the entries ahead of the stored
 * last-checked marker as new, and markAllNotificationsChecked moves that marker to the head of the
 * list.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import com.zaldaro.syossdk.objects.UserNotification;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager extends MCCBManager<NotificationsManagerDelegate> {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile NotificationsManager instance;


    private static final String USER_NOTIFICATIONS_KEY = "syos_easy_user_notifications";
    private static final String USER_NOTIFICATIONS_FILTER_SETTINGS_KEY = "syos_easy_filter_settings";
    private static final String USER_NOTIFICATION_LAST_CHECKED_KEY = "syos_easy_user_notification_last_checked";

    /**
     * Full unfiltered list, head first, and null until loaded or fetched; filterNotifications
     * iterates it, so it must be non-null whenever that method runs.
     */
    private UserNotification[] userNotifications;
    /**
     * Holds the id of the first entry of each type in userNotifications and is rebuilt on every
     * load and save. Only the ticket and mention ids are sent to the server as maxIds. It is null
     * after a cache belonging to another user has been discarded.
     */
    private Map<String, Integer> maxNotificationIdsByType;

    /**
     * The alarms and mentions keys gate the ticket and mention types; the map is created with both
     * set to true on first use.
     */
    private Map<String, Boolean> unFilterSettings;

    /**
     * Number of entries ahead of the last-checked marker, as counted by the most recent
     * filterNotifications run.
     */
    private int newNotificationsCount = 0;

    public static NotificationsManager getInstance() {
        if (instance == null) {
            synchronized (NotificationsManager.class) {
                if (instance == null)
                    instance = new NotificationsManager();
            }
        }

        return instance;
    }


    /**
     * Drops the cached list and the last-checked marker, so the next filter counts every entry as
     * new; filter settings and maxNotificationIdsByType are left unchanged.
     */
    public void clearNotificationData() {

        DataStore.getInstance().deleteData(USER_NOTIFICATIONS_KEY);
        DataStore.getInstance().deleteData(USER_NOTIFICATION_LAST_CHECKED_KEY);
        newNotificationsCount = 0;
        userNotifications = null;
    }

    /**
     * Persists the list together with the user id and the current time, and returns the same three
     * values in a map. With no signed-in user it saves nothing and returns null. The saved time is
     * what getUserNotifications later uses to build its from date.
     */
    private Map<String, Object> saveUserNotifications(final UserNotification[] notifications) {
        final AppUser currentUser = AuthManager.getInstance().getCurrentUser();

        if (currentUser == null)
            return null;

        final Date now = new Date();

        maxNotificationIdsByType = new HashMap<>();
        // Both keys start null, so a type that is absent from the list sends no max id.
        maxNotificationIdsByType.put("ticket", null);
        maxNotificationIdsByType.put("mention", null);

        DataStore.getInstance().saveData(USER_NOTIFICATIONS_KEY, new JSONObject() {{
                JSONArray array = new JSONArray();

                for (UserNotification notification : notifications) {

                    // Only the first entry of each type is recorded; for example, entries typed
                    // ticket 9, mention 7, ticket 5 give ticket 9 and mention 7.
                    if (maxNotificationIdsByType
                            .get(notification.getType()) == null) {
                        maxNotificationIdsByType
                                .put(notification.getType(), notification.getId());
                    }

                    array.put(notification.toJSON());
                }

                try {
                    put("data", array);
                    put("userId", currentUser.getId());
                    put("time", now.getTime());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }});

        Map<String, Object> result = new HashMap<>();
        result.put("userId", currentUser.getId());
        result.put("time", now.getTime());
        result.put("data", notifications);

        return result;

    }

    /**
     * Restores the cached list for the current user and returns its save time. It returns 0 when
     * there is nothing usable: no cache, another user's cache (which is deleted), entries saved
     * without a thingId, or any parse error. Only the success path sets userNotifications and runs
     * filterNotifications.
     */
    private long loadUserNotifications() {
        final AppUser currentUser = AuthManager.getInstance().getCurrentUser();

        maxNotificationIdsByType = new HashMap<String, Integer>();
        maxNotificationIdsByType.put("ticket", null);
        maxNotificationIdsByType.put("mention", null);

        JSONObject data = DataStore.getInstance().loadData(USER_NOTIFICATIONS_KEY);

        if (data != null) {
            try {
                if (currentUser.getId() != data.getLong("userId")) {

                    DataStore.getInstance().deleteData(USER_NOTIFICATIONS_KEY);
                    maxNotificationIdsByType = null;

                    return 0;
                }

                JSONArray array = data.getJSONArray("data");

                List<UserNotification> notifications = new ArrayList<>();

                // check for old data, pre-thingId
                if (array.length() > 0 && new UserNotification().load(array.getJSONObject(0)).getThingId() == 0) {
                    // Leaves userNotifications untouched and both max ids null, so the next fetch
                    // sends neither a from date nor maxIds.
                    return 0;
                }

                for (int i = 0; i < array.length(); i++) {
                    UserNotification notification = new UserNotification().load(array.getJSONObject(i));

                    if (maxNotificationIdsByType.get(notification.getType()) == null) {
                        maxNotificationIdsByType.put(notification.getType(), notification.getId());
                    }

                    notifications.add(notification);
                }

                userNotifications = notifications.toArray(new UserNotification[0]);

                filterNotifications();

                return data.getLong("time");
            } catch (Exception e) {
                e.printStackTrace();

                return 0;
            }
        }

        return 0;
    }

    /**
     * Stores the head entry as the last-checked marker, so later filters count only the entries
     * ahead of it.
     */
    public void markAllNotificationsChecked() {
        newNotificationsCount = 0;

        if (userNotifications != null && userNotifications.length > 0) {
            saveLastChecked(userNotifications[0]);
        }
    }

    /**
     * Marks the first entry with the same id and re-saves the whole list, which also refreshes the
     * saved time.
     */
    public void markNotificationChecked(UserNotification notification) {
        for (UserNotification n : userNotifications) {
            if (n.getId() == notification.getId()) {
                n.setChecked();
                saveUserNotifications(userNotifications);
                break;
            }
        }
    }

    public int getNewNotificationsCount() {
        return newNotificationsCount;
    }

    /**
     * Answers at once with the current count when a list is already in memory. Otherwise it runs a
     * full fetch and reports the count once that fetch succeeds, or passes its error on.
     */
    public void loadNewNotificationsCount(final DownloadCallbackInterface<Integer> cb) {
        if (userNotifications != null) {
            if (cb != null) {
                cb.onDownloadFinished(newNotificationsCount);
            }

            return;
        }

        getUserNotifications(new DownloadCallbackInterface<Boolean>() {
            @Override
            public void onDownloadFinished(Boolean result) {
                if (cb != null)
                    cb.onDownloadFinished(newNotificationsCount);
            }

            @Override
            public void onDownloadError(Exception e) {
                if (cb != null)
                    cb.onDownloadError(e);
            }
        });
    }

    private void saveLastChecked(UserNotification notification) {
        DataStore.getInstance().saveData(USER_NOTIFICATION_LAST_CHECKED_KEY, notification);
    }

    /**
     * Returns the marker written by saveLastChecked, which filterNotifications compares against
     * using equals.
     */
    private UserNotification loadLastChecked() {
        return DataStore.getInstance()
                .loadData(USER_NOTIFICATION_LAST_CHECKED_KEY,
                        new UserNotification());
    }

    /**
     * Returns the live map itself, so any change a caller makes takes effect on the next filter.
     */
    public Map<String, Boolean> getUserNotificationsFilterSettings() {
        if (unFilterSettings == null) {
            unFilterSettings = new HashMap<>();
            unFilterSettings.put("alarms", true);
            unFilterSettings.put("mentions", true);
        }

        return unFilterSettings;
    }

    /**
     * Restores both defaults without re-filtering; delegates see the change on the next
     * filterNotifications run.
     */
    public void resetUserNotificationFilterSetting() {
        unFilterSettings = new HashMap<String, Boolean>();
        unFilterSettings.put("alarms", true);
        unFilterSettings.put("mentions", true);
    }

    public void setUserNotificationsFilterSettings(boolean alarms, boolean mentions) {
        if (unFilterSettings == null) {
            unFilterSettings = getUserNotificationsFilterSettings();
        }

        unFilterSettings.put("alarms", alarms);
        unFilterSettings.put("mentions", mentions);

        Log.d("NotificationsManager", "--------> get filter is ok");

        filterNotifications();
    }

    /**
     * Builds the list for delegates and recounts new entries in one pass. Entries before the first
     * one equal to the last-checked marker count as new: for [A, B, C] with marker B the count is
     * 1, and with no match all 3 count. Types other than ticket and mention are counted but never
     * passed on.
     */
    private void filterNotifications() {
        if (unFilterSettings == null)
            unFilterSettings = getUserNotificationsFilterSettings();

        Boolean alarms = unFilterSettings.get("alarms");
        // A missing key means the type is shown.
        if (alarms == null)
            alarms = true;


        Boolean mentions = unFilterSettings.get("mentions");
        if (mentions == null)
            mentions = true;

        boolean counting = true;
        int newCount = 0;

        UserNotification lastChecked = loadLastChecked();
        List<UserNotification> filteredNotifications = new ArrayList<>();

        // notifications before the last checked one count as new
        for (UserNotification notification : userNotifications) {

            if (notification.equals(lastChecked))
                counting = false;

            if (counting)
                newCount++;

            if (notification.getType().equals("ticket") && alarms)
                filteredNotifications.add(notification);
            else if (notification.getType().equals("mention") && mentions)
                filteredNotifications.add(notification);
        }

        newNotificationsCount = newCount;

        Log.d("MainDataManager", "newCount = " + newCount + "notifications = " + userNotifications.length);
        // Every delegate in the inherited callbacks collection gets the same filtered array.
        for (NotificationsManagerDelegate callback : callbacks) {
            callback.onGetUserNotifications(filteredNotifications.toArray(new UserNotification[0]));
        }
    }

    public void getUserNotifications() {
        getUserNotifications(null);
    }

    /**
     * The synchronous part runs first, loading and filtering the cache so that delegates get
     * cached data before the request returns.
     */
    private void getUserNotifications(final DownloadCallbackInterface<Boolean> cb) {
        long time = loadUserNotifications();

        // With no usable cache, the list is made empty so that filterNotifications can iterate it
        // and delegates receive an empty list.
        if (time == 0) {
            if (userNotifications == null)
                userNotifications = new UserNotification[0];
            filterNotifications();
        }

        String from = null;

        if (time > 0) {
            // Asks from thirty minutes before the cache time, formatted as UTC with no zone
            // suffix; a cache saved at 12:40:00 UTC gives a from value ending in T12:10:00.
            Date dateFrom = new Date(time - 30 * 60 * 1000);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            from = sdf.format(dateFrom);
        }

        JSONObject maxIds = null;

        if (maxNotificationIdsByType != null) {

            final Integer ticketId = maxNotificationIdsByType.get("ticket");
            final Integer mentionId = maxNotificationIdsByType.get("mention");

            // maxIds stays null when neither type has an id, so it is sent only when at least one
            // id exists.
            if (ticketId != null || mentionId != null) {

                try {
                    maxIds = new JSONObject() {{
                        if (ticketId != null)
                            put("ticket", (int)ticketId);
                        if (mentionId != null)
                            put("mention", (int)mentionId);
                    }};
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        SyosAPI.getUserNotifications(from,
                maxIds)
                .execute(new PartialAsyncResult<UserNotification[]>(){

                    @Override
                    public void success(UserNotification[] result, ApiMethod<UserNotification[]> method) {
                        // The merge runs before saving so that the cache holds the fetched and the
                        // kept entries together.
                        updateUserNotification(result);
                        saveUserNotifications(userNotifications);

                        // The merged list is re-filtered so the unseen count is current; a
                        // callback then also gets the outcome.
                        filterNotifications();
                        if (cb != null)
                            cb.onDownloadFinished(true);

                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<UserNotification[]> method) {
                        if (cb != null)
                            cb.onDownloadError(e);
                        else {
                            for (NotificationsManagerDelegate callback : callbacks) {
                                callback.onDataError(e);
                            }
                        }

                        return super.error(e, method);
                    }
                });
    }

    /**
     * Fetched entries go first, and cached ones follow unless they are marked old or already
     * present by equals, so a fetched copy wins over an equal cached one. With nothing cached, the
     * fetched array is used as it is.
     */
    private void updateUserNotification(UserNotification[] result) {
        if (userNotifications == null || userNotifications.length == 0) {
            userNotifications = result;
            return;
        }

        List<UserNotification> notifications = new ArrayList<>(Arrays.asList(result));

        for (UserNotification notification : userNotifications) {
            if (notification.isOld())
                continue;
            if (!notifications.contains(notification)) {
                notifications.add(notification);
            }
        }

        userNotifications = notifications.toArray(new UserNotification[0]);
    }

    /**
     * Parses a pushed JSON string and adds it without filtering; it returns null on malformed JSON
     * or on a rejected entry.
     */
    public UserNotification addNotification(String notification) {
        try {
            return addNotification(new JSONObject(notification), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prepends the entry and saves the list. It adds nothing and returns null when no user is
     * signed in or the entry's client id differs. Filtering, and so the new count, is updated only
     * when filter is true.
     */
    public UserNotification addNotification(JSONObject notification, boolean filter) {

        try {
            final UserNotification n = new UserNotification().load(notification);

            if (AuthManager.getInstance().getCurrentUser() == null ||
                    AuthManager.getInstance().getCurrentUser().getClientId() != n.getClientId())
                return null;

            AuthManager.getInstance().getCurrentUser().getClientId();

            List<UserNotification> notifications = new ArrayList<>();
            notifications.add(n);

            if (userNotifications != null)
                notifications.addAll(Arrays.asList(userNotifications));

            userNotifications = notifications.toArray(new UserNotification[0]);

            saveUserNotifications(userNotifications);

            if (filter) {
                filterNotifications();
            }


            Log.d("NotificationsManager", "new count = " + newNotificationsCount);

            return n;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clears the count, moves the marker to the head of the list, then re-filters so that the
     * count is recomputed from the new marker.
     */
    public void updateNotifications() {
        markAllNotificationsChecked();
        filterNotifications();
    }
}
