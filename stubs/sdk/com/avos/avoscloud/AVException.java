/*
 * Stand-in for the LeanCloud SDK's AVException: the checked error handed to the chat and push
 * callbacks.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
