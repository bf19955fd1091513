/*
 * Keeps OnBackPressed handlers as a last-in, first-out stack: push skips null, and pop hands back
 * the newest handler, or null once empty, since poll never throws.
 */
package com.oppo.filemanager.controller;

import com.oppo.filemanager.view.OnBackPressed;

import java.util.LinkedList;

public class BackStack {

    private LinkedList<OnBackPressed> backStack;

    public BackStack() {
        backStack = new LinkedList<OnBackPressed>();
    }

    public OnBackPressed pop() {
        return backStack.poll();
    }

    public void push(OnBackPressed obp) {
        if (obp != null) {
            backStack.push(obp);
        }
    }

    public void clear() {
        backStack.clear();
    }

    public int size() {
        return backStack.size();
    }
}
