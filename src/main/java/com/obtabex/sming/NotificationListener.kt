package com.obtabex.sming

import android.service.notification.NotificationListenerService

/**
 * Granting this listener notification access is what lets MediaSessionListenService read the
 * active media sessions; it handles no notifications itself.
 */
class NotificationListener : NotificationListenerService()
