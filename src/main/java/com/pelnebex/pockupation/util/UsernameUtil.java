/*
 * One static helper for usernames, e.g. "a.b@c" becomes "a-b-c"; a null username throws
 * NullPointerException.
 */
package com.pelnebex.pockupation.util;

public class UsernameUtil {
	// replaces '@' and '.' with '-'
	public static String sanitizeUsername (String username){
		return username.replace("@", "-").replace(".", "-");
	}
}
