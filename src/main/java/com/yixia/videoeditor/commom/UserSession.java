/*
 * Gives callers one read-only entry to the sign-in state. Each query is passed to UserManager's
 * shared instance at the moment of the call, so this object never keeps its own copy of the user.
 */
package com.yixia.videoeditor.commom;

import com.yixia.videoeditor.po.POUser;

/**
 * Read-only view of who is signed in, backed by {@link UserManager}.
 */
public final class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    /** Whether a user with a valid token is signed in. */
    public boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    /** The current user, loaded from the stored account when needed. */
    public POUser getCurrentUser() {
        return UserManager.getInstance().getUser();
    }
}
