/*
 * Service subclass of the push SDK's PushService that adds no behaviour of its own.
 */
package com.cyvivio.app.main.service;

import com.igexin.sdk.PushService;

public class DemoPushService extends PushService {
}
