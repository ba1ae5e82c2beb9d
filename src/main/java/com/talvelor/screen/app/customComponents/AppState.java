package com.talvelor.screen.app.customComponents;

/**
 * Process-wide flag telling whether a screen of the app is in front. Screens set it in onResume
 * and clear it in onUserLeaveHint; LockReceiver reads it before it starts the lock screen.
 */
public class AppState {
    private static AppState instance;
    private boolean visible;

    private AppState() {
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void SetVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean GetVisible() {
        return visible;
    }
}
