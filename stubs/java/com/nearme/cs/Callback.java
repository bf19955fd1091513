/*
 * Stand-in for the cloud disk SDK (com.nearme.cs): the answer to one request, given on the main thread.
 */
package com.nearme.cs;

public abstract class Callback<T> {

    protected abstract void onSuccess(T result);

    protected void onFailure(String message) {
    }
}
