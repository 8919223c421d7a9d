// Stand-in for the Android support library's NotificationCompat, on top of the framework's
// Notification.Builder.
package android.support.v7.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews contentView) {
            // Calls the framework method, present only from API 24, whereas the support library
            // builder also takes this on older levels.
            builder.setCustomBigContentView(contentView);
            return this;
        }

        public Notification build() {
            return builder.build();
        }

        public Notification getNotification() {
            return builder.getNotification();
        }
    }
}
