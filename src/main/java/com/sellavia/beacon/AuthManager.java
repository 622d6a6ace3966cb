/*
 * Manages the signed-in user and the clients available to them, persisting both as JSON in default
 * shared preferences and restoring them when the singleton is built. Logging in calls the login
 * API, then loadUser fetches clients and permissions in parallel and saveUser stores them once
 * both have answered; results are announced as LoggedInEvent or LoggedOutEvent. getApiToken
 * combines the token with the preferred client id, and recoverToken logs in again synchronously
 * with the in-memory password when a token error is recoverable.
 */
package com.sellavia.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaldaro.syossdk.Client;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.syossdk.ObjectHolder;
import com.sellavia.beacon.restapi.ApiException;
import com.sellavia.beacon.restapi.ApiMethod;
import com.sellavia.beacon.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AuthManager {
    /**
     * Preference keys for the stored user JSON and for the client list wrapped as an object with a
     * data array.
     */
    private static final String USER_KEY = "besashi_user";
    private static final String CLIENTS_KEY = "besashi_clients";

    private static volatile AuthManager instance;

    private Logger log = Logger.getLogger(this);
    private AppUser currentUser;
    private Client[] availableClients;
    private SharedPreferences prefs;
    /**
     * Set while a password login is in flight; password login and checkUser do nothing while it is
     * true.
     */
    private boolean isLoggingIn = false;
    private Context ctx;

    private AuthManager(Context ctx) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.ctx = ctx;

        // A stored user that fails to parse is removed so the next start does not fail on it
        // again; the manager then starts with no user.
        try {
            if (this.prefs.contains(USER_KEY)) {
                final JSONObject json = new JSONObject(this.prefs.getString(USER_KEY, ""));
                this.currentUser = new AppUser().load(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.prefs.edit().remove(USER_KEY).apply();
        }

        try {
            if (this.prefs.contains(CLIENTS_KEY)) {
                final JSONObject json = new JSONObject(this.prefs.getString(CLIENTS_KEY, ""));
                // Clients are read from the data array, the same shape saveUser and recoverToken
                // write.
                final JSONArray jsonClients = json.getJSONArray("data");

                final ArrayList<Client> clients = new ArrayList<>();
                for (int i = 0; i < jsonClients.length(); ++i) {
                    clients.add(new Client().load(jsonClients.getJSONObject(i)));
                }

                this.availableClients = clients.toArray(new Client[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.prefs.edit().remove(CLIENTS_KEY).apply();
        }
    }

    /**
     * Double-checked lazy creation on the volatile field; the SDK context must be set before first
     * use.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager(BeaconSDKInt.getContext());
                }
            }
        }
        return instance;
    }

    public Client[] getAvailableClients() {
        // Never returns null: an empty array before clients are loaded or after logout.
        return this.availableClients == null ? new Client[0] : this.availableClients;
    }

    /**
     * Starts both requests at once; each callback stores its result or its exception in a holder
     * and calls saveUser, which acts only when both holders are filled, so cb is called when the
     * second answer arrives.
     */
    private void loadUser(final TwoStateRunnable cb) {
        final ObjectHolder<Object> permissions = new ObjectHolder<>();
        final ObjectHolder<Object> clients = new ObjectHolder<>();

        BesashiApi.getClients().execute(new PartialAsyncResult<Client[]>() {
            @Override
            public void success(Client[] obj, ApiMethod<Client[]> task) {
                clients.setObject(obj);
                saveUser(permissions, clients, cb);
            }

            @Override
            public boolean error(Exception e, ApiMethod<Client[]> task) {
                clients.setObject(e);
                saveUser(permissions, clients, cb);
                return super.error(e, task);
            }
        });

        BesashiApi.getPermissions(Permission.values()).execute(new PartialAsyncResult<HashMap<Permission, Boolean>>() {
            @Override
            public void success(HashMap<Permission, Boolean> obj, ApiMethod<HashMap<Permission, Boolean>> task) {
                permissions.setObject(obj);
                saveUser(permissions, clients, cb);
            }

            @Override
            public boolean error(Exception e, ApiMethod<HashMap<Permission, Boolean>> task) {
                permissions.setObject(e);
                saveUser(permissions, clients, cb);
                return super.error(e, task);
            }
        });
    }

    private void saveUser(ObjectHolder<Object> p, ObjectHolder<Object> c, TwoStateRunnable cb) {
        // The first of the two answers returns here because the other holder is still empty.
        if (p.getObject() == null || c.getObject() == null) {
            return;
        }

        Exception error = null;
        // If both requests failed, the permissions error is the one reported.
        if (p.getObject() instanceof Exception) {
            error = (Exception) p.getObject();
        } else if (c.getObject() instanceof Exception) {
            error = (Exception) c.getObject();
        }

        if (error != null) {
            cb.error(error);
            return;
        }

        // Permissions are set on the user before persisting, so the saved JSON includes them.
        this.currentUser.setPermissions((HashMap<Permission, Boolean>) p.getObject());
        storeCurrentUser();

        this.availableClients = (Client[]) c.getObject();
        this.prefs.edit().putString(CLIENTS_KEY, new JSONObject() {{
            final JSONArray array = new JSONArray();

            for (Client cli : availableClients) {
                array.put(cli.toJSON());
            }

            try {
                this.put("data", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }}.toString()).apply();

        cb.success();
    }

    private void storeCurrentUser() {
        // The password stays in memory for token recovery and is not written to the preferences.
        final JSONObject user = this.currentUser.toJSON();
        user.remove("password");
        this.prefs.edit().putString(USER_KEY, user.toString()).apply();
    }

    /**
     * Ignored while another login runs or while a user is already set, so switching accounts needs
     * a logout first.
     */
    public synchronized void login(final String login, final String password) {
        this.log.i("Logging in...");

        if (this.isLoggingIn || this.currentUser != null) {
            return;
        }

        this.isLoggingIn = true;
        BesashiApi.login(login, password).execute(new PartialAsyncResult<AppUser>() {
            @Override
            public void success(final AppUser obj, ApiMethod<AppUser> task) {
                synchronized (AuthManager.class) {
                    isLoggingIn = false;
                    // Kept so recoverToken can log in again after a recoverable token error.
                    obj.setPassword(password);
                    currentUser = obj;
                }
                // The login only counts as done once clients and permissions have loaded; a
                // failure there clears the user and reports the error.
                loadUser(new TwoStateRunnable() {
                    @Override
                    public void success() {
                        new LoggedInEvent(obj).post();
                    }

                    @Override
                    public void error(Exception e) {
                        synchronized (AuthManager.class) {
                            isLoggingIn = false;
                            currentUser = null;
                            new LoggedInEvent(e).post();
                        }
                    }
                });
            }

            @Override
            public boolean error(Exception e, ApiMethod<AppUser> task) {
                synchronized (AuthManager.class) {
                    isLoggingIn = false;
                    currentUser = null;
                    new LoggedInEvent(e).post();
                }
                return super.error(e, task);
            }
        });
    }

    /**
     * Takes a token and client id joined by '-', e.g. "abc-42" gives token abc and preferred
     * client 42; input without a numeric second part throws. Unlike the password login, this
     * replaces any current user.
     */
    public synchronized void login(final String tokenAndClient) {
        this.log.i("Logging in...");

        if (this.isLoggingIn) {
            return;
        }

        currentUser = new AppUser();
        String[] parts = tokenAndClient.split("-");
        currentUser.setToken(parts[0]);
        currentUser.setPreferredClientId(Long.valueOf(parts[1]));

        // checkUser fetches the full profile with the new token and loads clients and permissions
        // before the success event.
        checkUser(new TwoStateRunnable() {
            @Override
            public void success() {
                new LoggedInEvent(currentUser).post();
            }

            @Override
            public void error(Exception e) {
                synchronized (AuthManager.class) {
                    currentUser = null;
                    new LoggedInEvent(e).post();
                }
            }
        });
    }

    /**
     * Does nothing without a user. The preferred client is set before the profile request, so
     * getApiToken already carries the new client id; on failure it is cleared, making
     * getPreferredClientId fall back to the account's client.
     */
    public synchronized void changeClient(Client client, final TwoStateRunnable fcb) {
        if (currentUser == null) {
            return;
        }

        currentUser.setPreferredClientId(client.getId());
        BesashiApi.getCurrentUser().execute(new PartialAsyncResult<AppUser>() {
            @Override
            public void success(final AppUser feedback, ApiMethod<AppUser> task) {
                // The profile answer replaces the user object, so password and token are copied
                // over from the old one to keep recovery and authentication working.
                final String password = currentUser.getPassword();
                final String token = currentUser.getToken();

                currentUser = feedback;
                currentUser.setPassword(password);
                currentUser.setToken(token);

                loadUser(fcb);
            }

            @Override
            public boolean error(Exception e, ApiMethod<AppUser> task) {
                currentUser.setPreferredClientId(null);
                fcb.error(e);
                return super.error(e, task);
            }
        });
    }

    /**
     * Runs fcb after the check whether it succeeded or failed; when there is no user or a login is
     * running, checkUser returns at once and fcb is not called.
     */
    public synchronized void checkLoggedIn(final Runnable fcb) {
        checkUser(new TwoStateRunnable() {
            @Override
            public void success() {
                if (fcb != null)
                    fcb.run();
            }

            @Override
            public void error(Exception e) {
                if (fcb != null)
                    fcb.run();
            }
        });
    }

    private synchronized void checkUser(final TwoStateRunnable cb) {
        if (this.isLoggingIn || this.currentUser == null) {
            return;
        }

        BesashiApi.getCurrentUser().execute(new PartialAsyncResult<AppUser>() {
            @Override
            public void success(AppUser feedback, ApiMethod<AppUser> task) {
                // Same carry-over of password and token as in changeClient.
                final String password = currentUser.getPassword();
                final String token = currentUser.getToken();

                currentUser = feedback;
                currentUser.setPassword(password);
                currentUser.setToken(token);

                loadUser(cb);
            }

            @Override
            public boolean error(Exception e, ApiMethod<AppUser> task) {
                cb.error(e);
                return super.error(e, task);
            }
        });
    }

    /**
     * True for an ApiException whose subject is Unauthorized or whose message is Unknown user;
     * null and other exceptions give false.
     */
    static boolean isRecoverableTokenError(Exception e) {
        if (e == null || !(e instanceof ApiException)) {
            return false;
        }

        ApiException ae = (ApiException) e;
        return "Unauthorized".equals(ae.getSubject()) || "Unknown user".equals(ae.getMessage());
    }

    /**
     * Runs the login, permissions and clients requests synchronously on the calling thread and
     * updates the user in place. Without a stored login and password it logs out and rethrows e.
     * Any failure is rethrown; only an Unauthorized error with the invalid-credentials message
     * also logs out.
     */
    synchronized void recoverToken(Exception e) throws Exception {
        this.log.i("Recover token request");
        if (this.currentUser == null || this.currentUser.getPassword() == null || this.currentUser.getPassword().isEmpty() || this.currentUser.getLogin() == null || this.currentUser.getLogin().isEmpty()) {
            logout();
            throw e;
        }

        try {
            final AppUser nUser = BesashiApi.login(this.currentUser.getLogin(), this.currentUser.getPassword()).execute();
            this.currentUser.setToken(nUser.getToken());
            this.currentUser.setPreferredClientId(nUser.getPreferredClientId());

            HashMap<Permission, Boolean> permissions = BesashiApi.getPermissions(Permission.values()).execute();
            this.currentUser.setPermissions(permissions);
            this.availableClients = BesashiApi.getClients().execute();
            this.prefs.edit().putString(CLIENTS_KEY, new JSONObject() {{
                final JSONArray array = new JSONArray();

                for (Client cli : availableClients) {
                    array.put(cli.toJSON());
                }

                try {
                    this.put("data", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }}.toString()).apply();
            storeCurrentUser();
        } catch (Exception ex) {
            if (ex instanceof ApiException) {
                ApiException ae = (ApiException) ex;
                if ("Unauthorized".equals(ae.getSubject()) && "Log-in, password or both is not valid".equals(ae.getMessage())) {
                    logout();
                    this.log.e("Recover token failed");
                }
            }
            throw ex;
        }
    }

    public synchronized void logout() {
        logout(null);
    }

    /**
     * The database is cleared on a background thread and the rest then runs on the main thread.
     * The server logout is sent with getApiToken before currentUser is cleared, so it carries the
     * user's token rather than public, and its answer is not awaited. fcb runs after
     * LoggedOutEvent is posted.
     */
    public synchronized void logout(Runnable fcb) {
        this.log.i("Logging out...");

        new Thread(() -> {
            DBHelper.deleteAll(ctx);
            new Handler(Looper.getMainLooper()).post(() -> {
                // tell the server the user has logged out
                BesashiApi.logout(getApiToken()).execute(new PartialAsyncResult<Void>() {
                    @Override
                    public void success(Void v, ApiMethod<Void> task) {
                        // we will not wait for server response here
                    }
                });

                currentUser = null;
                availableClients = null;
                prefs.edit().remove(USER_KEY).apply();
                prefs.edit().remove(CLIENTS_KEY).apply();
                new LoggedOutEvent().post();
                if (fcb != null) {
                    fcb.run();
                }
            });
        }).start();
    }

    /**
     * Returns public when there is no token; otherwise the part of the token before the first '-'
     * plus the preferred client id, e.g. token abc-5 with preferred client 42 gives abc-42.
     */
    String getApiToken() {
        if (this.currentUser == null || this.currentUser.getToken() == null || this.currentUser.getToken().isEmpty()) {
            return "public";
        }

        return this.currentUser.getToken().split("-")[0] + "-" + this.currentUser.getPreferredClientId();
    }

    /**
     * Only a non-empty token counts as logged in, so a user object without a token does not.
     */
    public boolean isLoggedIn() {
        return this.currentUser != null && this.currentUser.getToken() != null && !this.currentUser.getToken().isEmpty();
    }

    public String getUserName() {
        if (this.currentUser == null) {
            return "";
        }
        // Same rule as AppUser.getNameOrLogin; an empty string when nobody is signed in.
        return (this.currentUser.getName() == null || this.currentUser.getName().isEmpty()) ? this.currentUser.getLogin() : this.currentUser.getName();
    }

    public long getUserId() {
        if (this.currentUser == null) {
            return 0;
        }

        return this.currentUser.getId();
    }

    public AppUser getCurrentUser() {
        return this.currentUser;
    }

    public static class LoggedOutEvent extends BaseEvent {
    }

    /**
     * Carries either the user on success or the error on failure; isSuccessful tells which field
     * is set.
     */
    public static class LoggedInEvent extends BaseEvent {
        private boolean isSuccessful;
        private AppUser user;
        private Exception error;

        LoggedInEvent(AppUser user) {
            this.isSuccessful = true;
            this.user = user;
        }

        LoggedInEvent(Exception error) {
            this.isSuccessful = false;
            this.error = error;
        }

        public boolean isSuccessful() {
            return this.isSuccessful;
        }

        public AppUser getUser() {
            return this.user;
        }

        public Exception getError() {
            return this.error;
        }
    }
}
