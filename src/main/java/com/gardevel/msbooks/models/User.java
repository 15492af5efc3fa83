/*
 * Keeps a list of listeners, and when notifyUserStateChanged is called it calls onUserLoggedIn on
 * each one in the order they were added; it stores no login state of its own.
 */
package com.gardevel.msbooks.models;

import java.util.ArrayList;

public class User {
    public interface UserStateChangedListener {
        public void onUserLoggedIn();
    }

    private ArrayList<UserStateChangedListener> mListeners;

    public User() {
        mListeners = new ArrayList<>();
    }

    public void addOnUserStateChangedListener(UserStateChangedListener listener) {
        // The contains check keeps a listener from being registered twice and so being notified
        // twice.
        if(!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnUserStateChangedListener(UserStateChangedListener listener) {
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void notifyUserStateChanged() {
        for(UserStateChangedListener listener : mListeners) {
            listener.onUserLoggedIn();
        }
    }
}
