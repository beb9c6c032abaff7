/*
 * Plays one looping track for the app from a service that is both started and bound. A start
 * command swaps in a new player, bound callers pause and resume it through the returned service,
 * and a broadcast restarts it.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder

/**
 * Plays the raw resource named by the start intent's "media" extra, looping, for as long as the
 * service lives. WordSearch starts and binds it; a Broadcast_PLAY_NEW_AUDIO broadcast plays the
 * media again from the start.
 */
class MediaPlayerService : Service() {

    private val iBinder = LocalBinder()
    private var mediaPlayer: MediaPlayer? = null

    inner class LocalBinder : Binder() {
        fun getService(): MediaPlayerService = this@MediaPlayerService
    }

    private val playNewAudio = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mediaPlayer?.seekTo(0)
            resumeMedia()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // service.
        registerReceiver(playNewAudio, IntentFilter(Broadcast_PLAY_NEW_AUDIO))
    }

    override fun onBind(intent: Intent): IBinder = iBinder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Frees the previous player so that a second start command replaces the music rather than
        // playing two tracks at once.
        mediaPlayer?.release()
        val media = resources.getIdentifier(intent?.getStringExtra("media"), "raw", packageName)
        mediaPlayer = MediaPlayer.create(this, media)
        mediaPlayer?.isLooping = true
        resumeMedia()
        // With START_STICKY the system may restart a killed service and call this again with a
        // null intent.
        return START_STICKY
    }

    fun pauseMedia() {
        mediaPlayer?.pause()
    }

    fun resumeMedia() {
        mediaPlayer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(playNewAudio)
        mediaPlayer?.release()
    }
}
