/*
 * Holds the current and new password that modifyPassword posts. Both are fixed at construction and
 * have no accessors.
 */
package com.quatador.stardrive.Data.Model;

/**
 * Body of modifyPassword.
 */
public class BaselineModifyPasswordRequest {

    private String oldPassword;
    private String newPassword;

    public BaselineModifyPasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
