/*
 * Stand-in for the OneSignal push SDK, which no registry here serves: only the members the app
 * calls. It keeps the settings and the open handler it is given and delivers no notification by
 * itself.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    /**
     * The last builder that was initialised; null until init() is called. Whoever plays the push
     * service reads its open handler here.
     */
    public static Builder initialized;

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class OSNotificationOpenResult {
        public OSNotification notification;
    }

    public static class OSNotification {
        public OSNotificationPayload payload;
    }

    public static class OSNotificationPayload {
        public String launchURL;
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;
        public NotificationOpenedHandler openedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        /**
         * The handler is only kept; the real SDK calls it when the user opens a notification.
         */
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * Only records this builder; the real init registers the device for push and applies the
         * display and unsubscribe settings, which here are only stored.
         */
        public void init() {
            initialized = this;
        }
    }
}
