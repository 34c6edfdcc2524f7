package com.teltavo.datacontroller;

import java.util.Set;

/**
 * Interface for the user credentials that is passed to the DataController
 * and is used to pass a username, password, and a set of roles for that user.
 * 
 */
public interface IUserCredentials {
    /**
     * The factory's string-based methods build these from just a username and password.
     */
    String getUsername();
    String getPassword();
    Set<String> getRoles();
}
