/*
 * Receives the result of a password change, or the error that stopped it.
 */
package com.zaldaro.syossdk;

public interface CredentialsManagerDelegate {
    void onChangePassword(Boolean success);

    void onCredentialsManagerError(Exception error);
}
