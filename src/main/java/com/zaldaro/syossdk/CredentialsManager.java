/*
 * Singleton that changes the password through two chained API calls and reports the outcome to the
 * delegates in the inherited callbacks collection. The token locale is set to "pt" first. Only if
 * that succeeds is changePassword sent, and only its success reaches AuthManager.checkLoggedIn,
 * whose callback delivers onChangePassword. A failure at either call instead sends
 * onCredentialsManagerError to every delegate and returns whatever the base error handler returns.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

public class CredentialsManager extends MCCBManager<CredentialsManagerDelegate> {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CredentialsManager instance;

    public static CredentialsManager getInstance() {
        if (instance == null) {
            synchronized (CredentialsManager.class) {
                if (instance == null) {
                    instance = new CredentialsManager();
                }
            }
        }
        return instance;
    }

    public void changePassword(String oldPassword, String newPassword) {
        SyosAPI.updateTokenLocale("pt")
                .execute(new PartialAsyncResult<Void>() {
                    @Override
                    public void success(Void result, ApiMethod<Void> caller) {
                        SyosAPI.changePassword(oldPassword, newPassword).execute(new PartialAsyncResult<Boolean>() {
                            @Override
                            public void success(final Boolean result, ApiMethod<Boolean> caller) {
                                // Delegates learn the result only when this runnable is invoked,
                                // not straight after the password call returns.
                                AuthManager.getInstance().checkLoggedIn(() -> {
                                    for (CredentialsManagerDelegate callback : callbacks) {
                                        callback.onChangePassword(result);
                                    }
                                });
                            }

                            @Override
                            public boolean error(Exception e, ApiMethod<Boolean> caller) {
                                for (CredentialsManagerDelegate callback : callbacks) {
                                    callback.onCredentialsManagerError(e);
                                }
                                return super.error(e, caller);
                            }
                        });
                    }

                    @Override
                    public boolean error(Exception e, ApiMethod<Void> caller) {
                        for (CredentialsManagerDelegate callback : callbacks) {
                            callback.onCredentialsManagerError(e);
                        }
                        return super.error(e, caller);
                    }
                });
    }
}
