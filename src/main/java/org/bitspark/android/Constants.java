/*
 * Shared preference keys, plus pageIndexes: Spark shows the login form at index 0 and the account
 * page at index 1.
 */
package org.bitspark.android;

public class Constants {
    public static final Integer[] pageIndexes = {0, 1};
    public static final String loginResultKey = "login_result";
    public static final String loginTypeKey = "login_type";
    public static final String usernameKey = "username";
    public static final String passwordKey = "password";
}
