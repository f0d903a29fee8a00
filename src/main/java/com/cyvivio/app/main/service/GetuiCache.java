/*
 * Hands out notification ids starting at 1200, one higher on each synchronized call.
 */
package com.cyvivio.app.main.service;

public final class GetuiCache {

  private static int NOTIFICATION_ID = 1200;

  static synchronized int increase() {
    return NOTIFICATION_ID++;
  }
}
