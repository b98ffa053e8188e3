package com.alveza.common.utils;

/**
 * The signed-in staff member, as the login answer's "staff" carries it. A plain holder: the
 * session keeps it, id is the staff id and token identifies the session to the server.
 */
public class Account {
    public String id;
    public String name;
    public String avatar;
    public String userno;
    public String token;
}
