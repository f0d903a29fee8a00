/*
 * Handles a "notification_clicked" broadcast by cancelling the notification whose id is the type
 * extra, and on API 26 or later also deleting its channel. The channel name is the package name
 * followed by that id, so type 1201 removes the package name with "1201" appended.
 */
package com.cyvivio.app.main.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CancelNotificationBroadcast extends BroadcastReceiver {

  public static final String TYPE = "type";

  @Override public void onReceive(Context context, Intent intent) {

    // The default of -1 marks a missing extra, and in that case nothing is cancelled or deleted.
    int type = intent.getIntExtra(TYPE, -1);

    if ("notification_clicked".equals(intent.getAction()) && type != -1) {
      //移除通知渠道和通知
      NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (android.os.Build.VERSION.SDK_INT >= 26) {
        mManager.deleteNotificationChannel(context.getPackageName() + type);
      }
      mManager.cancel(type);
    }
  }
}
