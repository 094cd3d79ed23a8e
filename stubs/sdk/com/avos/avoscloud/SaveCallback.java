/*
 * Stand-in for the LeanCloud SDK's SaveCallback: told when a background save has ended.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
