package com.ixsavio;

/** The user logged in to the server. */
public class UserVo {

    public final String telefono;

    public UserVo(String telefono) {
        this.telefono = telefono;
    }
}
