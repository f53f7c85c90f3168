/*
 * Declares an empty subclass of BaseJSON, adding no members of its own.
 */
package com.hs.weimob.json;

public class UserLogoutJSON extends BaseJSON {
}
