/*
 * Keeps the signed-in user, the list of clients that user may switch between, the device push
 * token and the cached push and notification settings for the whole process, and reports every
 * outcome to the registered AuthManagerDelegate callbacks. The constructor restores the user and
 * the client list from DataStore. The password, token and SSO login paths set currentUser, then
 * fetch permissions and clients and write them back under the same two keys, while logout deletes
 * them and clears the store. Server work goes through SyosAPI, either asynchronously with
 * PartialAsyncResult callbacks or synchronously through execute() inside try blocks. The
 * isLoggingIn flag keeps logins from overlapping and makes checkLoggedIn and checkLoggedInSso do
 * nothing while a login runs; synchronized methods lock this instance, while several callbacks
 * lock AuthManager.class instead.
 */
package com.zaldaro.syossdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaldaro.syossdk.objects.UserNotificationSettings;
import com.zaldaro.syossdk.restapi.ApiEndPoint;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains Client, User handle and authentication related stuff
 */
public class AuthManager extends MCCBManager<AuthManagerDelegate> {
    /**
     * Instance logger used for the login and token recovery messages; other methods log through
     * android.util.Log with the "AuthManager" tag.
     */
    private Logger log = Logger.getLogger(this);

    /**
     * Volatile so that a thread reading instance outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile AuthManager instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the singleton exists, and
     * the inner test stops a second construction when two threads both saw null before entering
     * the lock.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized(AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }

        return instance;
    }

    /**
     * Empty means no device push token is known yet; updateRegistrationToken,
     * disableRegistrationToken, getUserPushStatus and setUserPushStatus all branch on isEmpty().
     */
    private String fcmToken = "";
    /**
     * Sent with the password login, the re-logins in recoverToken and
     * waitForUserRolesThenCheckLogin, and every registration token save; it stays empty until
     * setAppVersion is called, so that call belongs before any login.
     */
    private String appVersion = "";
    /**
     * Set by the password login and ssoLogin and cleared when they finish or fail; while it is
     * true both logins, checkLoggedIn and checkLoggedInSso return at once. The token login tests
     * it but never sets it.
     */
    private boolean isLoggingIn = false;
    /**
     * Unfiltered list as returned by the server or restored from storage; null until one of those
     * happens.
     */
    private Client[] availableClients;
    /**
     * Null until fetched. setUserPushStatus(true) stores 0 and setUserPushStatus(false) stores 1,
     * and getAlarmsPushStatus reports true only for 1.
     */
    private Integer alarmsPushStatus = null;
    private UserNotificationSettings userNotificationSettings;
    private AppUser currentUser;

    /**
     * DataStore keys; CLIENTS_KEY holds an object of the form {"data": [client JSON, ...]}, the
     * shape the constructor parses back.
     */
    private static final String USER_KEY = "besashi_user";
    private static final String CLIENTS_KEY = "besashi_clients";

    /**
     * Runs once, from getInstance, and restores the saved user and client list so a saved session
     * is available before any server call completes.
     */
    private AuthManager() {
        // read current user if any
        currentUser = DataStore.getInstance().loadData(USER_KEY, new AppUser());

        Log.d("AuthManager", "-------> currentUser exist");

        // Permissions are refreshed in the background; on success they are written back under
        // USER_KEY, on failure the stored ones stay.
        if (currentUser != null) {
            updateUserPermissions();
        }

        // read available clients if any
        try {
            // Any failure here, such as a missing "data" array or a malformed client entry, lands
            // in the catch below and leaves availableClients null, which getAvailableClients
            // treats as an empty list.
            JSONObject clientsStorage = DataStore.getInstance().loadData(CLIENTS_KEY);

            if (clientsStorage != null) {
                JSONArray clientsArray = clientsStorage.getJSONArray("data");
                ArrayList<Client> list = new ArrayList<>();

                for (int i = 0; i < clientsArray.length(); i++) {
                    list.add((Client) new Client().load(clientsArray.getJSONObject(i)));
                }

                // update availableClients
                availableClients = list.toArray(new Client[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns a filtered copy; the availableClients field itself keeps every client.
     */
    public Client[] getAvailableClients() {
        if (availableClients == null) {
            return new Client[0];
        }

        // fetch client types if necessary
        if (availableClients.length > 0 && availableClients[0].getType().isEmpty()) {
            // Only the first client's type is inspected; an empty type there triggers a
            // synchronous refetch of the whole list on the calling thread. If that fails the error
            // is only logged and the old list is kept, so its clients with empty types are dropped
            // by the filter below and the result can be empty.
            try {
                availableClients = SyosAPI.getClients().execute();

            } catch (Exception e) {
                log.e(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Unknown error");

            }
        }

        // filter and return only client types that fall into one of these categories
        Client[] clients = availableClients;
        ArrayList<Client> list = new ArrayList<>();

        // Only three types pass. Example: stored types "supermarkets", "fleet" and
        // "food_coldchain" give a two-element result in their original order.
        for (Client client: clients) {
            if (client.getType().equals("supermarkets")
                || client.getType().equals("food_coldchain")
                || client.getType().equals("pharmaceutical_coldchain")) {
                
                list.add(client);
            }
        }

        return list.toArray(new Client[0]);
    }

    /**
     * Retrieve permissions for current logged in user if there any available.
     * Save user information in persistent storage after receiving new permissions
     */
    public void updateUserPermissions() {
        // Runs asynchronously and reads currentUser when the response arrives, so a user must
        // still be set then. Failures are only logged before the default error handling in
        // super.error.
        SyosAPI.getPermissions(Permission.values()).execute(new PartialAsyncResult<HashMap<Permission, Boolean>>() {
            @Override
            public void success(HashMap<Permission, Boolean> result, ApiMethod<HashMap<Permission, Boolean>> caller) {
                currentUser.setPermissions(result);

                // update user
                DataStore.getInstance().saveData(USER_KEY, currentUser);
            }

            @Override
            public boolean error(Exception e, ApiMethod<HashMap<Permission, Boolean>> caller) {
                Log.d("AuthManager", "Cannot update current user permissions: " + e.getLocalizedMessage());

                return super.error(e, caller);
            }
        });
    }

    /**
     * Loads clients, permissions and all other stored data and saves it for this user
     * @param cb TwoStateRunnable response to run success / error after load
     */
    private void loadUser(TwoStateRunnable cb) {
        //check are clients and permissions sync
        ObjectHolder<Object> permissionsHolder = new ObjectHolder<>();
        // Each holder receives either its request's result or its exception; saveUser acts only
        // once both are filled, so the two requests run in parallel and the callback that finds
        // both holders filled decides what cb receives.
        ObjectHolder<Object> clientsHolder = new ObjectHolder<>();

        //get all clients
        SyosAPI.getClients().execute(new PartialAsyncResult<Client[]>() {
            @Override
            public void success(Client[] result, ApiMethod<Client[]> caller) {
                clientsHolder.setObject(result);
                saveUser(permissionsHolder, clientsHolder, cb);
            }

            @Override
            public boolean error(Exception e, ApiMethod<Client[]> caller) {
                // The exception is stored rather than dropped so saveUser still sees this holder
                // as filled and can report the failure.
                clientsHolder.setObject(e);
                saveUser(permissionsHolder, clientsHolder, cb);

                return super.error(e, caller);
            }
        });

        //get permissions
        SyosAPI.getPermissions(Permission.values()).execute(new PartialAsyncResult<HashMap<Permission, Boolean>>() {
            @Override
            public void success(HashMap<Permission, Boolean> result, ApiMethod<HashMap<Permission, Boolean>> caller) {
                permissionsHolder.setObject(result);
                saveUser(permissionsHolder, clientsHolder, cb);
            }

            @Override
            public boolean error(Exception e, ApiMethod<HashMap<Permission, Boolean>> caller) {
                permissionsHolder.setObject(e);
                saveUser(permissionsHolder, clientsHolder, cb);
                return super.error(e, caller);
            }
        });
    }

    /**
     * insert user to store
     * @param permissionsHolder permission Object holder after API call
     * @param clientsHolder client Object holder after API call
     * @param runnable TwoStateRunnable response to run success / error after save
     */
    private void saveUser(ObjectHolder<Object> permissionsHolder, ObjectHolder<Object> clientsHolder, TwoStateRunnable runnable) {
        //check if we got all the necessary data
        if (permissionsHolder.getObject() == null || clientsHolder.getObject() == null) {
            // The first response to arrive stops here; the second finds both holders filled and
            // continues.
            return;
        }

        // When both requests failed, the permissions exception is the one reported. Nothing is
        // stored on failure: currentUser keeps its old permissions and availableClients its old
        // list.
        Exception e = null;

        if (permissionsHolder.getObject() instanceof Exception) {
            e = (Exception) permissionsHolder.getObject();

        } else if (clientsHolder.getObject() instanceof Exception) {
            e = (Exception) clientsHolder.getObject();
        }

        //if there is any error run error runnable
        if (e != null) {
            runnable.error(e);

        }
        else { //we got all data, ok
            // save user permissions
            currentUser.setPermissions((HashMap<Permission, Boolean>) permissionsHolder.getObject());

            // save user
            DataStore.getInstance().saveData(USER_KEY, currentUser);

            // save available clients
            availableClients = (Client[]) clientsHolder.getObject();

            // Double-brace initializer: an anonymous JSONObject subclass whose instance block
            // builds {"data": [...]} from the new list, matching what the constructor reads back.
            DataStore.getInstance().saveData(CLIENTS_KEY, new JSONObject() {{
                JSONArray clients = new JSONArray();

                for (Client client: availableClients) {
                    clients.put(client.toJSON());
                }

                try {
                    put(("data"), clients);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});

            // save callback
            runnable.success();

        }
    }

    /**
     * Makes a request to login this user and get his token
     * @param login login name
     * @param password password
     */
    public synchronized void login(final String login, final String password) {
        // Password login. It is ignored while another login runs or while any user is set, so an
        // existing session must be logged out first. On success the user becomes current at once,
        // and delegates get onUserLoggedIn only after loadUser has fetched and saved clients and
        // permissions; a failure in either step clears the user and reports onUserLoginError.
        log.i("Logging in...");

        if (isLoggingIn || currentUser != null) {
            return;
        }

        isLoggingIn = true;

        SyosAPI.login(login, password, appVersion).execute(new PartialAsyncResult<AppUser>() {
            @Override
            public void success(final AppUser user, ApiMethod<AppUser> caller) {
                synchronized(AuthManager.class) {
                    // Cleared before loadUser starts, so checkLoggedIn and the other gated calls
                    // can already run while clients and permissions are still loading.
                    isLoggingIn = false;
                    // The plain password is kept on the user because recoverToken and
                    // waitForUserRolesThenCheckLogin log in again with getLogin and getPassword
                    // when no token is present.
                    user.setPassword(password);
                    currentUser = user;

                    // update registration token
                    updateRegistrationToken();
                }

                // load user data
                loadUser(new TwoStateRunnable() {
                    @Override
                    public void success() {
                        // send calback
                        for (AuthManagerDelegate cb: callbacks) {
                            cb.onUserLoggedIn(user);
                        }
                    }

                    @Override
                    public void error(java.lang.Exception e) {
                        synchronized(AuthManager.class) {
                            isLoggingIn = false;
                            currentUser = null;

                            // send error callback
                            for (AuthManagerDelegate cb : callbacks) {
                                cb.onUserLoginError(e);
                            }
                        }
                    }
                });
            }

            @Override
            public boolean error(Exception e, ApiMethod<AppUser> caller) {
                synchronized(AuthManager.class) {
                    isLoggingIn = false;
                    currentUser = null;

                    // send error callback
                    for (AuthManagerDelegate cb : callbacks) {
                        cb.onUserLoginError(e instanceof ApiException ? (ApiException)e: e);
                    }
                }

                return super.error(e, caller);
            }
        });
    }

    /**
     * Starts a session for the client id carried in a token of the form "token-clientId"
     * and notifies delegates that the user is logged in
     * @param tokenWithClientId token with client id suffix
     */
    public synchronized void login(final String tokenWithClientId) {
        // Token login that sends no login request. Unlike the password login it neither checks for
        // an existing user nor sets isLoggingIn, and it replaces currentUser outright. Because
        // checkLoggedInSso runs its runnable inline, delegates receive onUserLoggedIn before this
        // method returns, possibly before the role request started by updateCurrentUserRoles has
        // answered.
        log.i("Logging in with token...");
        if (isLoggingIn) {
            return;
        }

        currentUser=new AppUser();
        // The client id is the second "-" separated part and the token the first. Example:
        // "abc-42" gives token "abc" and client 42. Input without "-" throws
        // ArrayIndexOutOfBoundsException, and "a-b-42" throws NumberFormatException because "b" is
        // the part parsed.
        long clientId=Long.valueOf(tokenWithClientId.split("-")[1]);
        currentUser.setPreferredClientId(clientId);
        currentUser.setToken(tokenWithClientId.split("-")[0]);
        updateCurrentUserRoles();
        currentUser.getRoles();
        checkLoggedInSso(new Runnable() {
            @Override
            public void run() {
                for (AuthManagerDelegate cb: callbacks) {
                    cb.onUserLoggedIn(currentUser);
                }

            }
        });


    }

    /**
     * Logs in this user with a token received from an SSO provider
     * @param token token of the form "token-clientId"
     * @param ssoEmail remote user email
     * @param ssoUserId remote user id
     * @param ssoName remote user name
     * @param ssoExpiry token expiry
     * @param ssoProvider login provider
     * @param ssoVerified whether the remote user is verified
     */
    public synchronized void ssoLogin(final String token
            ,final  String ssoEmail
            ,final String ssoUserId
            ,final String ssoName
            ,final Long ssoExpiry
            , final  String ssoProvider
            , final Boolean ssoVerified
            ) {
        // SSO login. It is ignored while another login runs or a user is set, and does nothing
        // unless the token is non-null and splits into at least two "-" parts. The user is built
        // locally from the token and SSO data and saved at once; permissions and clients are then
        // loaded inside checkLoggedInSso, and delegates hear of success only after the client list
        // arrives.
        log.i("Logging in sso...");

        if (isLoggingIn || currentUser != null) {
            return;
        }

        if (token == null || token.split("-").length < 2) {
            return;
        }

        isLoggingIn = true;
        currentUser=new AppUser();
        if (token != null && !token.isEmpty()){

            currentUser.setToken(token.split("-")[0]);
            // Same split as the token login: "abc-42" gives token "abc" and preferred client 42,
            // and the same id is passed into setSsoData below.
            currentUser.setPreferredClientId(Long.valueOf(token.split("-")[1]));

            currentUser.setSsoData(ssoUserId,ssoEmail,ssoName,ssoExpiry,ssoProvider,ssoVerified,Long.valueOf(token.split("-")[1]));
            // update registration token
            updateRegistrationToken();
            updateCurrentUserRoles();
            SyosAPI.getClients();
            // Saved before permissions and clients are known, so a restart at this point restores
            // a user with token and SSO data only.
            DataStore.getInstance().saveData(USER_KEY, currentUser);
            log.i(currentUser.getToken() != null ? "SSO token received" : "SSO token missing");
            // Has to be false before the call below, because checkLoggedInSso returns without
            // running its runnable while isLoggingIn is true.
            isLoggingIn = false;

            checkLoggedInSso(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (currentUser.getToken() != null){
                            // save user permissions
                            HashMap<Permission, Boolean> permissions = SyosAPI.getPermissions(Permission.values()).execute();
                            currentUser.setPermissions(permissions);

                            SyosAPI.getClients().execute(new PartialAsyncResult<Client[]>() {
                                @Override
                                public void success(Client[] result, ApiMethod<Client[]> caller) {
                                    synchronized(AuthManager.class) {

                                        // save available clients
                                        availableClients = result;

                                        DataStore.getInstance().saveData(CLIENTS_KEY, new JSONObject() {{
                                            JSONArray clients = new JSONArray();

                                            for (Client client : availableClients) {
                                                clients.put(client.toJSON());
                                            }

                                            try {
                                                put(("data"), clients);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }});

                                        // send calback
                                        for (AuthManagerDelegate cb : callbacks) {
                                            cb.onUserLoggedIn(currentUser);
                                        }
                                    }
                                }

                                @Override
                                public boolean error(Exception e, ApiMethod<Client[]> caller) {
                                    synchronized (AuthManager.class) {
                                        isLoggingIn = false;
                                        currentUser = null;

                                        // send error callback
                                        for (AuthManagerDelegate cb : callbacks) {
                                            cb.onUserLoginError(e instanceof ApiException ? (ApiException) e : e);
                                        }
                                    }

                                    return super.error(e, caller);
                                }
                            });


                        }
                        else {
                            log.d("Token null after partner login");

                        }



                    }

                    catch (Exception e){
                        // Delegates hear of the error in every case except an ApiException whose
                        // subject is "Unauthorized" and whose message is "Log-in, password or both
                        // is not valid"; that exact case logs out below instead, which notifies
                        // onUserLoggedOut. Example: subject "Unauthorized" with message "Unknown
                        // user" is reported and does not log out.
                        if (!(e instanceof ApiException) || !"Unauthorized".equals(((ApiException) e).getSubject())
                                || !"Log-in, password or both is not valid".equals(e.getMessage())) {
                            // Posted to the main looper so delegates run on the main thread
                            // whichever thread ssoLogin was called on.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                for (AuthManagerDelegate cb : callbacks) {
                                    cb.onUserLoginError(e);
                                }
                            });
                        }
                        // log out if the token was refused when executing request
                        if (e instanceof ApiException) {
                            ApiException ex = (ApiException) e;

                            if ("Unauthorized".equals(ex.getSubject())
                                    && "Log-in, password or both is not valid".equals(ex.getMessage())
                                    ) {
                                logout();
                                log.e("Recover token failed");


                            }


                        }
                    }


                }
            });
        }




    }

    /**
     * Polls on the main thread, first after 200 ms and then every 500 ms, until currentUser and
     * its roles are both set, with no limit on retries. updateCurrentUserRoles stores roles only
     * on success, so if that request failed the roles stay null and the loop keeps polling. Once
     * roles exist, delegates get onUserLoggedIn immediately and a background thread refreshes
     * permissions and clients.
     */
    public void waitForUserRolesThenCheckLogin() {


        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentUser != null && currentUser.getRoles() != null) {

                    // When a login is in progress checkLoggedInSso returns without running the
                    // lambda, and since nothing is reposted the polling ends there with no
                    // notification.
                    checkLoggedInSso(
                            () -> {
                                for (AuthManagerDelegate cb : callbacks) {
                                    cb.onUserLoggedIn(currentUser);
                                }
                                // The requests below use the synchronous execute(), so they run on
                                // a separate thread instead of the main looper thread this
                                // runnable was posted to.
                                new Thread(() -> {
                                try {

                                    // With a token, permissions and clients are refetched and both
                                    // saved; without one, the stored login and password first
                                    // obtain a new token and preferred client, then the same
                                    // refresh follows.
                                    if (currentUser.getToken() != null) {
                                        // save user permissions

                                        HashMap<Permission, Boolean> permissions = SyosAPI.getPermissions(Permission.values()).execute();
                                        currentUser.setPermissions(permissions);

                                        availableClients = SyosAPI.getClients().execute();

                                        DataStore.getInstance().saveData(CLIENTS_KEY, new JSONObject() {{
                                            JSONArray clients = new JSONArray();

                                            for (Client client : availableClients) {
                                                clients.put(client.toJSON());
                                            }

                                            try {
                                                put(("data"), clients);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }});

                                        //saving user data
                                        DataStore.getInstance().saveData(USER_KEY, currentUser);
                                    } else {
                                        AppUser user = SyosAPI.login(currentUser.getLogin(), currentUser.getPassword(), appVersion).execute();
                                        currentUser.setToken(user.getToken());
                                        currentUser.setPreferredClientId(user.getPreferredClientId());

                                        // save user permissions

                                        HashMap<Permission, Boolean> permissions = SyosAPI.getPermissions(Permission.values()).execute();
                                        currentUser.setPermissions(permissions);

                                        availableClients = SyosAPI.getClients().execute();

                                        DataStore.getInstance().saveData(CLIENTS_KEY, new JSONObject() {{
                                            JSONArray clients = new JSONArray();

                                            for (Client client : availableClients) {
                                                clients.put(client.toJSON());
                                            }

                                            try {
                                                put(("data"), clients);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }});

                                        //saving user data
                                        DataStore.getInstance().saveData(USER_KEY, currentUser);
                                    }

                                } catch (Exception e) {
                                    // log out if the token was refused when executing request
                                    if (e instanceof ApiException) {
                                        // Only the exact invalid-credentials rejection logs out;
                                        // every other failure is dropped without notifying
                                        // delegates.
                                        ApiException ex = (ApiException) e;

                                        if ("Unauthorized".equals(ex.getSubject())
                                                && "Log-in, password or both is not valid".equals(ex.getMessage())
                                        ) {
                                            logout();
                                            log.e("Recover token failed");
                                        }
                                    }
                                }
                                }).start();


                            });

                } else {
                    // If currentUser or its roles are not available yet, try again in 500 ms
                    handler.postDelayed(this, 500);
                }
            }
        };

        // Only the first check waits 200 ms; later checks are rescheduled by the runnable itself
        // with handler.postDelayed(this, 500).
        handler.postDelayed(runnable, 200); // Start the checking loop
    }





    /***
     * Change current client for current user
     * @param client client to change to
     * @param callback runs success / error after the change
     */
    public synchronized void changeClient(final Client client, final TwoStateRunnable callback) {
        // Without a user this returns without calling the callback. The preferred client is
        // switched before any request so that getApiToken, which appends the preferred client id,
        // already addresses the new client, and the old client's store and notification data are
        // cleared before the new data loads.
        if (currentUser == null) {
            return;
        }

        // switch preferred client
        currentUser.setPreferredClientId(client.getId());

        // clear current store data
        StoreManager.getInstance().clientChangeReset();
        NotificationsManager.getInstance().clearNotificationData();

        // fetch new user data for this client
        SyosAPI.getCurrentUser().execute(new PartialAsyncResult<AppUser>() {
            @Override
            public void success(final AppUser user, ApiMethod<AppUser> caller) {
                // save password and token
                String password = currentUser.getPassword();
                String token = currentUser.getToken();

                // The fetched user replaces the old one; the password and token read above are set
                // on it so later re-logins and getApiToken keep working.
                currentUser = user;
                currentUser.setPassword(password);
                currentUser.setToken(token);

                // update registration token
                updateRegistrationToken();

                // load user data
                loadUser(callback);
            }

            // The preferred client id is set to null, not back to the previous id, before the
            // callback hears of the error.
            @Override
            public boolean error(Exception e, ApiMethod<AppUser> caller) {
                // rollback current user data
                currentUser.setPreferredClientId(null);

                // call fail callback
                callback.error(e);

                return super.error(e, caller);
            }
        });
    }

    /**
     * Convenience form that reports the outcome to delegates: onUserLoggedIn with the reloaded
     * user, or onUserLoginError.
     */
    public void changeClient(final Client client) {
        changeClient(client, new TwoStateRunnable() {
            @Override
            public void success() {
                // call callback
                for (AuthManagerDelegate cb: callbacks) {
                    cb.onUserLoggedIn(currentUser);
                }
            }

            @Override
            public void error(java.lang.Exception e) {
                // call callback
                for (AuthManagerDelegate cb : callbacks) {
                    cb.onUserLoginError(e);
                }
            }
        });
    }

    /**
     * Switches to clientId only when it differs from the current client and appears in the
     * unfiltered availableClients; unknown ids are ignored. A user must be set, since currentUser
     * is dereferenced first. Example: current client 5 with listed ids 3 and 7: checkClient(7)
     * switches, while checkClient(9) and checkClient(5) do nothing.
     */
    public void checkClient(long clientId) {
        if (currentUser.getClientId() == clientId) {
            return;
        }

        Client client = null;

        // test if valid client
        for (Client c : availableClients != null ? availableClients : new Client[0]) {
            if (c.getId() == clientId) {
                client = c;
                break;
            }
        }

        if (client != null) {
            changeClient(client);
        }
    }

    /**
     * Reloads the current user's data, keeping its password and token, and then runs cb
     */
    public synchronized void updateCurrentUser(Runnable cb) {
        // Nothing runs, not even cb, while a login is in progress or no user is set.
        checkLoggedIn(cb);
    }

    /**
     * Checks current user status and loads current user data than calls runnable
     * @param runnable runs this after check for user status and data load is finished
     */
    public synchronized void checkLoggedIn(final Runnable runnable) {
        // Returns without running runnable while a login runs or no user exists, so callers cannot
        // count on it. Past this gate runnable runs once whatever the outcome: after a failed user
        // fetch, or after loadUser succeeds or fails. Unlike changeClient it does not re-send the
        // push token.
        if (isLoggingIn || currentUser == null) {
            return;
        }
            // get user data
            SyosAPI.getCurrentUser().execute(new PartialAsyncResult<AppUser>() {
                @Override
                public void success(final AppUser user, ApiMethod<AppUser> caller) {
                    // save password and token
                    String password = currentUser.getPassword();
                    String token = currentUser.getToken();

                    currentUser = user;
                    currentUser.setPassword(password);
                    currentUser.setToken(token);

                    // load user data
                    loadUser(new TwoStateRunnable() {
                        @Override
                        public void success() {
                            // run runnable
                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void error(Exception e) {
                            // run runnable
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                }

                @Override
                public boolean error(Exception e, ApiMethod<AppUser> caller) {
                    // run runnable
                    if (runnable != null) {
                        runnable.run();
                    }

                    return super.error(e, caller);
                }
            });

    }

    /**
     * Makes no request: when no login runs and a user is set it calls runnable inline on the
     * caller's thread while holding this instance's lock, so runnable must not be null.
     */
    public synchronized void checkLoggedInSso(final Runnable runnable) {
        if (isLoggingIn || currentUser == null) {
            return;
        }

                            // run runnable
                            runnable.run();
    }

    /**
     *
     * @param e thrown exceptions
     * @return true if exception can be recovered or false if it is a sever rejection of token
     */
    static boolean isRecoverableTokenError(Exception e) {
        // Returns true for an ApiException whose subject is "Unauthorized" or whose message is
        // "Unknown user", and false for null or any other exception. Example: subject "Forbidden"
        // with message "Unknown user" gives true.
        boolean result = false;

        if (e != null) {
            if (e instanceof ApiException) {
                ApiException ex = (ApiException) e;

                // override result only if an error occurs
                result = "Unauthorized".equals(ex.getSubject())
                        || "Unknown user".equals(ex.getMessage());
            }
        }

        return result;
    }

    /**
     * Tries to recover token after exception occurs if possible and throws same exception after
     * this if token could be recovered but request failed again. If token cannot be recovered,
     * user is logged out
     * @param e exception to check for recovery
     */
    synchronized void recoverToken(Exception e) throws Exception {
        //if we don't have token and we don't have needed logging data, we go to logout
        if ((currentUser == null || currentUser.getToken() == null || currentUser.getToken().isEmpty())
            && (currentUser == null || currentUser.getPassword() == null || currentUser.getPassword().isEmpty()
            || currentUser.getLogin() == null || currentUser.getLogin().isEmpty())) {

            // Reached when there is neither a non-empty token nor both a non-empty login and
            // password. Example: token "", password set and login null logs out here; the original
            // exception is then rethrown.
            logout();
            throw e;
        }

        else {
            // try to recover token if refused when executing request
            try {
                // Only a null token leads to re-login; a non-null token, even an empty one that
                // passed the check above because login and password exist, only refreshes and
                // saves the client list without touching permissions.
                if (currentUser.getToken() != null) {
                    // Every request in this method is synchronous and runs while this instance's
                    // lock is held, so other synchronized methods of this object wait for it.
                    availableClients = SyosAPI.getClients().execute();

                    DataStore.getInstance().saveData(CLIENTS_KEY, new JSONObject() {{
                        JSONArray clients = new JSONArray();

                        for (Client client : availableClients) {
                            clients.put(client.toJSON());
                        }

                        try {
                            put(("data"), clients);

                        } catch (JSONException jsonError) {
                            jsonError.printStackTrace();

                        }
                    }});

                    //saving user data
                    DataStore.getInstance().saveData(USER_KEY, currentUser);

                }
                else {
                    // Re-login with stored credentials; the new token and preferred client replace
                    // the old ones before permissions and clients are fetched with them.
                    AppUser user = SyosAPI.login(currentUser.getLogin(), currentUser.getPassword(), appVersion).execute();
                    currentUser.setToken(user.getToken());
                    currentUser.setPreferredClientId(user.getPreferredClientId());

                    // save user permissions
                    HashMap<Permission, Boolean> permissions = SyosAPI.getPermissions(Permission.values()).execute();
                    currentUser.setPermissions(permissions);

                    availableClients = SyosAPI.getClients().execute();

                    DataStore.getInstance().saveData(CLIENTS_KEY, new JSONObject() {{
                        JSONArray clients = new JSONArray();

                        for (Client client : availableClients) {
                            clients.put(client.toJSON());
                        }

                        try {
                            put(("data"), clients);
                        } catch (JSONException jsonError) {
                            jsonError.printStackTrace();
                        }
                    }});

                    //saving user data

                    DataStore.getInstance().saveData(USER_KEY, currentUser);

                }

            } catch (Exception ex) {
                // log out if the credentials were refused when executing request
                if (ex instanceof ApiException) {
                    ApiException ax = (ApiException) ex;

                    // Only this exact rejection logs out; in every case the exception is rethrown,
                    // so the caller still sees the failure.
                    if ("Unauthorized".equals(ax.getSubject())
                            && "Log-in, password or both is not valid".equals(ax.getMessage())) {

                        logout();
                        log.e("Recover token failed");
                    }
                }

                throw ex; // throw same exception again;
            }

        }

    }

    /**
     * Logout user from server and clear users data from storage
     */
    public synchronized void logout() {
        logout(null);
    }

    /**
     * Logout user from server and clear users data from storage
     * @param runnable runs after user has been logged out from server
     */
    public synchronized void logout(final Runnable runnable) {
        // getApiToken is evaluated before currentUser is cleared below, so the server logout
        // carries the user's token rather than "public". The server's answer is not awaited: local
        // data is cleared, delegates get onUserLoggedOut and runnable runs whatever the server
        // replies, with store and notification resets done before delegates are told.
        log.i("Logging out...");

        // contact server and logout
        SyosAPI.logout(getApiToken()).execute(new PartialAsyncResult<Void>() {
            @Override
            public void success(Void result, ApiMethod<Void> caller) {

            }
        });

        // clear current store data
        StoreManager.getInstance().clientChangeReset();

        // clear current user
        currentUser = null;

        // delete user from save
        DataStore.getInstance().deleteData(USER_KEY);

        // delete available clients from save
        DataStore.getInstance().deleteData(CLIENTS_KEY);

        // clear persistent storage on logout; the custom environment is a device setting and stays
        SyosAPI.SyosApiEndPoint customEnvironment = Utils.loadCustomEnvironment();
        // The environment is read before this call and written back after it because clearData
        // wipes the whole store.
        DataStore.getInstance().clearData();
        Utils.saveCustomEnvironment(customEnvironment);

        // reset NPS and notification data
        NPSManager.getInstance().resetLoad();
        NotificationsManager.getInstance().clearNotificationData();
        // send callback
        for (AuthManagerDelegate cb: callbacks) {
            cb.onUserLoggedOut();
        }

        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns current user token in appropriate format to be used with API. If user's token is not
     * found by default "public" is returned indicating the call is for public API access.
     * @return API token
     */
    public String getApiToken() {
        // Takes the part of the stored token before its first "-" and appends the preferred client
        // id. Example: token "abc-17" with preferred client 42 gives "abc-42"; no user or an empty
        // token gives "public".
        String apiToken = "public";

        if (currentUser != null
                && currentUser.getToken() != null
                && !currentUser.getToken().isEmpty()) {

            apiToken = currentUser.getToken().split("-")[0] + "-" + currentUser.getPreferredClientId();
        }

        return apiToken;
    }

    /**
     * check if user is logged in or not
     *
     * @return true if logged in, false if not
     */
    public boolean isLoggedIn() {
        // A restored user without a token counts as logged out.
        return currentUser != null && currentUser.getToken() != null && !currentUser.getToken().isEmpty();

    }

    /**
     * Gets user's name, or the login if no name is set
     * @return user name
     */
    public String getUserName() {
        // Empty when no user is set; the login is used when the name is null or empty.
        String name = "";

        if (currentUser != null) {
            name = currentUser.getName() == null || currentUser.getName().isEmpty()
                    ? currentUser.getLogin()
                    : currentUser.getName();
        }

        return name;
    }

    /**
     * Returns logged in user's id
     * @return user id
     */
    public long getUserId() {
        // 0 when no user is set.
        return this.currentUser != null ? this.currentUser.getId(): 0;
    }

    /**
     * Returns logged in user's current selected client id
     * @return client id
     */
    public long getClientId() {
        // 0 when no user is set; this reads getClientId, while getApiToken uses the preferred
        // client id.
        return currentUser != null ? currentUser.getClientId(): 0;
    }

    /**
     * Returns current logged in user
     * @return AppUser object
     */
    public AppUser getCurrentUser() {
        return currentUser;
    }

    public void updateCurrentUserRoles(){
        // Fetches roles only when a user is set and has none yet, using currentUser.getId(); on
        // failure the roles stay null.
        if (currentUser != null &&currentUser.getRoles()==null) {
            SyosAPI.getUserRoles(currentUser.getId()).execute(new PartialAsyncResult<int[]>() {
                @Override
                public void success(int[] result, ApiMethod<int[]> caller) {
                    currentUser.setRoles(result);
                    for (int i=0;i<currentUser.getRoles().length;i++){
                        currentUser.getRoles();
                    }
                }

                @Override
                public boolean error(Exception e, ApiMethod<int[]> caller) {


                    return super.error(e, caller);
                }
            });
        }
    }

    public void beginVerification(String login, String method, Boolean isNewUser){
        // The server's answer goes to onBeginVerificationResult and failures to onSignupError, the
        // error channel shared with finishVerification, signup and resetPassword.
        Log.d("AuthManager", "isNewUser = " + isNewUser);

        SyosAPI.beginVerification(login, method, isNewUser).execute(new PartialAsyncResult<String>() {
            @Override
            public void success(String result, ApiMethod<String> caller) {

                Log.d("AuthManager", "begin verification result = " + result);

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onBeginVerificationResult(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<String> caller) {

                Log.d("AuthManager", "begin verification error = " + e.getMessage());

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onSignupError(e);
                }

                return super.error(e, caller);
            }
        });
    }

    public void finishVerification(String login, String code){
        // Delegates get the server's boolean through onFinishVerificationResult and failures
        // through onSignupError.
        SyosAPI.finishVerification(login, code).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> caller) {

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onFinishVerificationResult(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> caller) {

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onSignupError(e);
                }

                return super.error(e, caller);
            }
        });

    }

    public void signup(String login, String firstName, String lastName, String country, String verificationId){
        // Forwards the server's boolean to onSignup; failures go to onSignupError.
        SyosAPI.signup(login, firstName, lastName, country, verificationId).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> caller) {

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onSignup(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> caller) {

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onSignupError(e);
                }

                return super.error(e, caller);
            }
        });
    }

    public void resetPassword(String login, String newPassword){
        // Success is always reported as onResetPassword(true); failures go to onSignupError.
        SyosAPI.resetPassword(login, newPassword).execute(new PartialAsyncResult<Void>() {

            @Override
            public void success(Void result, ApiMethod<Void> caller) {

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onResetPassword(true);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Void> caller) {
                for (AuthManagerDelegate cb: callbacks) {

                    cb.onSignupError(e);
                }
                return super.error(e, caller);
            }
        });
    }

    public void saveRegistrationToken(String token) {
        // The token is stored even without a user so that a later login can send it through
        // updateRegistrationToken; with a user it is sent at once together with appVersion and the
        // user's client id.
        this.fcmToken = token;

        if (this.currentUser == null) {
            Log.d("AuthManager", "no current user");

            return;
        }

        long clientId = this.currentUser.getClientId();

        Log.d("AuthManager", "saving reg token " + this.fcmToken);

        SyosAPI.saveRegistrationToken(token, appVersion, clientId)
                .execute(new PartialAsyncResult<Map<String, String>>() {
                    @Override
                    public void success(Map<String, String> result, ApiMethod<Map<String, String>> caller) {

                        Log.d("AuthManager", "saving reg token success");

                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<Map<String, String>> caller) {
                        e.printStackTrace();

                        Log.d("AuthManager", "saving reg token error");

                        return super.error(e, caller);
                    }
                });
    }

    public synchronized void disableRegistrationToken(final TwoStateRunnable callback) {
        SyosAPI.getInstance().getEnvironment();

        // With no known token the callback succeeds at once and no request is made; otherwise the
        // token is saved again with client id -1.
        if (fcmToken.isEmpty()) {
            callback.success();
        } else {

            SyosAPI.saveRegistrationToken(fcmToken, appVersion, -1L).execute(new PartialAsyncResult<Map<String, String>>() {
                @Override
                public void success(Map<String, String> result, ApiMethod<Map<String, String>> caller) {

                    callback.success();
                }

                @Override
                public boolean error(Exception e, ApiMethod<Map<String, String>> caller) {
                    callback.error(e);

                    return super.error(e, caller);
                }
            });
        }
    }

    private void updateRegistrationToken() {
        // Called after the password login, ssoLogin and changeClient; does nothing until a device
        // token has been received.
        if (fcmToken.isEmpty()) {
            return;
        }

        saveRegistrationToken(fcmToken);
    }

    public boolean getAlarmsPushStatus() {
        // Null, meaning never fetched, and 0 both give false.
        if (alarmsPushStatus != null && alarmsPushStatus == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    public void getUserPushStatus() {
        // Outside the PROD endpoint or without a device token, delegates get onPushStatusError
        // with an ApiException and no request is made. A cached status is reported at once and the
        // fresh one again when it arrives, so delegates may get onGetPushStatus twice per call.
        ApiEndPoint endpoint = SyosAPI.getInstance().getEnvironment();
        if (endpoint.getName() != ApiEndPoint.EndPointType.PROD) {
            for (AuthManagerDelegate cb: callbacks) {
                ApiException err = new ApiException("Not on production environment", "not_prod_env");
                cb.onPushStatusError(err);
            }
            return;
        }

        if (fcmToken.isEmpty()) {
            for (AuthManagerDelegate cb: callbacks) {
                ApiException err = new ApiException("No device token", "no_token");
                cb.onPushStatusError(err);
            }
            return;
        }

        if (this.alarmsPushStatus != null) {
            for (AuthManagerDelegate cb: callbacks) {
                cb.onGetPushStatus(this.alarmsPushStatus);
            }
        }

        SyosAPI.getUserPushStatus(fcmToken).execute(new PartialAsyncResult<Integer>() {
            @Override
            public void success(Integer result, ApiMethod<Integer> caller) {
                // -1 from the server means it does not know the token; this is reported as an
                // error and the cached status is kept.
                if (result == -1) {
                    ApiException err = new ApiException("Token device not found", "token_not_found");
                    for (AuthManagerDelegate cb: callbacks) {
                        cb.onPushStatusError(err);
                    }
                    return;
                }

                alarmsPushStatus = result;

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onGetPushStatus(alarmsPushStatus);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<Integer> caller) {
                for (AuthManagerDelegate cb: callbacks) {
                    cb.onPushStatusError(e);
                }

                return super.error(e, caller);
            }
        });

    }

    public void setUserPushStatus(Boolean enabled) {
        ApiEndPoint endpoint = SyosAPI.getInstance().getEnvironment();
        if (endpoint.getName() != ApiEndPoint.EndPointType.PROD) {
            for (AuthManagerDelegate cb: callbacks) {
                ApiException err = new ApiException("Not on production environment", "not_prod_env");
                cb.onPushStatusError(err);
            }
            return;
        }

        if (fcmToken.isEmpty()) {
            for (AuthManagerDelegate cb: callbacks) {
                ApiException err = new ApiException("No device token", "no_token");
                cb.onPushStatusError(err);
            }
            return;
        }

        // The server receives the inverse of enabled, and on success the cache stores enabled ? 0
        // : 1. Example: setUserPushStatus(true) sends false and caches 0, so getAlarmsPushStatus
        // then returns false. enabled must not be null because it is unboxed, and success is not
        // reported to delegates.
        SyosAPI.setUserPushStatus(fcmToken, !enabled).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> caller) {
                alarmsPushStatus = enabled ? 0 : 1;
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> caller) {
                for (AuthManagerDelegate cb: callbacks) {
                    cb.onPushStatusError(e);
                }

                return super.error(e, caller);
            }
        });
    }

    public void getUserNotificationsSettings() {

        // On success the settings are cached and sent to every delegate. On failure delegates get
        // onPushStatusError twice, once from apiGetUserNotificationsEnabled itself and once from
        // the callback here.
        apiGetUserNotificationsEnabled(new DownloadCallbackInterface<UserNotificationSettings>() {
            @Override
            public void onDownloadFinished(UserNotificationSettings data) {

                userNotificationSettings = data;
                returnUserNotificationSetting();
            }

            @Override
            public void onDownloadError(Exception error) {
                for (AuthManagerDelegate cb: callbacks) {
                    cb.onPushStatusError(error);
                }
            }
        });
    }

    private void returnUserNotificationSetting() {
        for (AuthManagerDelegate cb: callbacks) {
            cb.onGetUserNotificationsSettings(this.userNotificationSettings);
        }
    }

    public void apiGetUserNotificationsEnabled(DownloadCallbackInterface<UserNotificationSettings> cb) {
        // cb may be null; delegates are told of a failure either way.
        SyosAPI.getNotificationsEnabled().execute(new PartialAsyncResult<UserNotificationSettings>() {
            @Override
            public void success(UserNotificationSettings result, ApiMethod<UserNotificationSettings> caller) {
                if (cb != null) {
                    cb.onDownloadFinished(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<UserNotificationSettings> caller) {
                e.printStackTrace();
                if (cb != null) {
                    cb.onDownloadError(e);
                }

                for (AuthManagerDelegate callback: callbacks) {
                    callback.onPushStatusError(e);
                }

                return super.error(e, caller);
            }
        });
    }


    public void setUserNotificationsEnabled(String type, boolean value) {

        {

            // Sends a one-element array such as
            // [{"channel":"app","type":"alarms","enabled":true}]; on success the local cache is
            // created if needed and updated so later reads match the server. If building the
            // object throws JSONException it is only printed and no request is sent.
            try {
                JSONObject setting=new JSONObject(){{
                put("channel", "app");
                put("type", type);
                put("enabled", value);
                }};
            JSONArray settings = new JSONArray();
            settings.put(setting);
            SyosAPI.setNotificationsEnabled(settings).execute(new PartialAsyncResult<Boolean>() {
                @Override
                public void success(Boolean result, ApiMethod<Boolean> caller) {

                    Log.d("AuthManager", "set user notifications enabled result = " + result);

                    if (userNotificationSettings == null) {
                        userNotificationSettings = new UserNotificationSettings();
                    }

                    userNotificationSettings.setSetting(type, value);

                    for (AuthManagerDelegate cb: callbacks) {
                        cb.onSetUserNotificationSetting(result);
                    }
                }

                @Override
                public boolean error(Exception e, ApiMethod<Boolean> caller) {
                    Log.d("AuthManager", "set user notifications enabled error");
                    e.printStackTrace();
                    for (AuthManagerDelegate cb: callbacks) {
                        cb.onPushStatusError(e);
                    }

                    return super.error(e, caller);

                }
            });
        } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void beginDeactivation(){
        // The server's string goes to onDeactivationResult and failures to onDeactivationError.
        SyosAPI.beginDeactivation().execute(new PartialAsyncResult<String>() {
            @Override
            public void success(String result, ApiMethod<String> caller) {

                for (AuthManagerDelegate cb: callbacks) {
                    cb.onDeactivationResult(result);
                }
            }

            @Override
            public boolean error(Exception e, ApiMethod<String> caller) {
            for (AuthManagerDelegate cb: callbacks) {
                    cb.onDeactivationError(e);
                }

                return super.error(e, caller);
            }
        });
    }

    public String getClientType() {

        // The emptiness test goes through getAvailableClients, which may refetch synchronously and
        // filters by type, but the search below runs over the unfiltered availableClients field.
        // The result is null when no user is set, no client passes the filter, or no client
        // matches currentUser.getClientId().
        if (currentUser == null || getAvailableClients().length == 0) {
            return null;
        }

        for (Client c : availableClients) {
            if (c.getId() == currentUser.getClientId()){
                return c.getType();
            }
        }
        return null;
    }

    public Boolean checkIsVehicleClientType(){

        // Any known type other than "supermarkets" counts as true, for example "food_coldchain";
        // an unknown type gives false.
        String type=getClientType();
        if (type == null){
            return false;
        }else{
            return !type.equals("supermarkets");
        }

    }

    public Boolean checkClientType(String typeString){
        // typeString must not be null; the result is false whenever the current client type is
        // unknown.
        String type=getClientType();

        if (typeString.equals(type) ) {
            return true;
        }

        return false;
    }
}
