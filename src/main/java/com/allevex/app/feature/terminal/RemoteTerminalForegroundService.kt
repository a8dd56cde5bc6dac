/*
 * A started-only Android service that promotes itself to the foreground with an ongoing
 * low-importance notification. The companion's start and stop build the intent for the callers.
 */
package com.allevex.app.feature.terminal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.allevex.app.R

/** Keeps open terminals connected while the app is in the background, with an ongoing notification. */
class RemoteTerminalForegroundService : Service() {
    /**
     * Returns null, so the service cannot be bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)!!
        // Runs on every start; creating a channel whose id already exists does not make a second
        // channel.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.terminal_service_channel_name), NotificationManager.IMPORTANCE_LOW)
                .apply { description = getString(R.string.terminal_service_channel_description) },
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(getString(R.string.terminal_service_title))
            .setContentText(getString(R.string.terminal_service_text))
            .setOngoing(true)
            .build()
        // After startForegroundService, the service must call startForeground promptly or the
        // system stops it.
        startForeground(NOTIFICATION_ID, notification)
        // The system does not recreate the service after killing the process.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "remote-terminal"
        /**
         * A fixed id, so repeated starts update one notification.
         */
        private const val NOTIFICATION_ID = 41

        /**
         * Any exception from starting is caught and returned as a failed Result rather than
         * thrown.
         */
        fun start(context: Context) =
            runCatching { ContextCompat.startForegroundService(context, Intent(context, RemoteTerminalForegroundService::class.java)) }

        fun stop(context: Context) {
            context.stopService(Intent(context, RemoteTerminalForegroundService::class.java))
        }
    }
}
