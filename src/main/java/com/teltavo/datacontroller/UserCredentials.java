package com.teltavo.datacontroller;

import java.util.Collections;
import java.util.Set;

/**
 * {@link IUserCredentials} made from just a username and password; it carries no roles.
 */
public class UserCredentials implements IUserCredentials {
    private final String username;
    private final String password;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Set<String> getRoles() {
        return Collections.emptySet();
    }
}
