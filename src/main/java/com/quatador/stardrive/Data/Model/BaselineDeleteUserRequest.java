/*
 * Carries the user id that deleteUser posts, fixed at construction.
 */
package com.quatador.stardrive.Data.Model;

/**
 * Body of deleteUser.
 */
public class BaselineDeleteUserRequest {

    private String userId;

    public BaselineDeleteUserRequest(String userId) {
        this.userId = userId;
    }
}
