/*
 * Plays one video, whose URL comes from the launching intent, in an ExoPlayer view. begin checks
 * the URL, builds a progressive media source, prepares the player and starts playback.
 * setViewListener attaches a listener that logs state changes and toasts errors, and wires the
 * back button to finish. onDestroy releases the player.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.net.Uri
import android.view.View

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.page.base.BaseActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.resToString
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.act_play_video.*

class PlayVideoActivity : BaseActivity() {
    override val title: String = ""

    override val layoutId: Int = R.layout.act_play_video

    // Built on first access by whichever method touches it first, and released in onDestroy.
    private val mPlayer : SimpleExoPlayer by lazy {
        SimpleExoPlayer.Builder(this).build()
    }

    override fun forcePortrait(): Boolean {
        return false
    }

    override fun begin() {
        // The user agent is derived from the app's package name.
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this,packageName))

       val url = intent.getStringExtra(C.Key.KEY_PLAY_VIDEO)
        // A null or blank URL shows a toast and closes the screen before any media source is set.
        if(url.isNullOrBlank()){
            AppToast.toast(resToString(R.string.video_url_is_null))
            finish()
            return
        }
        // A progressive source plays a single media file rather than an adaptive stream.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))

        mPlayer.apply {
            setMediaSource(mediaSource)
            prepare()
            // Playback begins on its own once enough data is buffered.
            setPlayWhenReady(true)
        }

        playerView.player = mPlayer
    }

    override fun setViewListener(): List<View> {
        mPlayer.addListener(object : Player.EventListener{
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                logger.i("playWhenReady = $playWhenReady ;  playbackState = $playbackState")
            }
            override fun onPlayerError(error: ExoPlaybackException) {
                // Falls back to a generic failure string when the error has no message.
                AppToast.toast(error.message ?: resToString(R.string.play_video_fail))
            }
        })
        return listOf(ivPlayVideo_back)
    }

    override fun onViewClicked(viewId: Int) {
        when(viewId){
            R.id.ivPlayVideo_back -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources. After this call it must not be used again.
        mPlayer.release()
    }
}
