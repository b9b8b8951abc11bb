/*
 * Plays one video full screen. onCreate blocks screenshots, reads the "videoId" extra, builds the
 * player and data source factory, then turns that value into a direct stream URL. It picks one of
 * two extractor libraries depending on the app's package name. Both paths end in playSingleVideo,
 * which prepares the player, starts playback and ties the progress bar to loading and buffering.
 * The player exists before extraction starts, so every lifecycle callback can pause or release it.
 * onCreate skips extraction only when a VPN and root are both detected, while onResume leaves the
 * screen when either one is.
 */
package com.talnenia.connect.views.content

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YtFile

import com.commit451.youtubeextractor.Stream
import com.commit451.youtubeextractor.YouTubeExtraction
import com.commit451.youtubeextractor.YouTubeExtractor
import com.connect.talnenia.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlaybackControlView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.talnenia.connect.utils.SecurityUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class FullScreenVideoActivity : AppCompatActivity(){

    /**
     * Holds the raw "videoId" extra. One branch parses it as a link, and the other passes the
     * whole string to the extractor.
     */
    var videoId: String=""
    lateinit var player: SimpleExoPlayer
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    private var controlView: PlaybackControlView? = null

    private var mExoPlayerView: SimpleExoPlayerView? = null
    var fullscreenButton: ImageView? = null
    lateinit var ytp: YouTubePlayer
    lateinit var pbFullSCreen: ProgressBar
    /**
     * Holds the RxJava subscription from the package-specific extraction so onDestroy can dispose
     * it. It stays null when the other extractor runs.
     */
    private var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set before setContentView so the window content is kept out of
        // screenshots and non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_full_screen_video)

        pbFullSCreen = findViewById(R.id.pbFullSCreen)

        // The intent must carry this extra, because assigning a missing (null) value to the
        // non-null field fails here.
        videoId = intent.getStringExtra("videoId")
        mExoPlayerView = findViewById(R.id.exoPlayerFull)
        // The fullscreen icon belongs to the player view's own layout, so it is looked up inside
        // that view. It gets the shrink drawable because tapping it here leaves the screen.
        fullscreenButton = mExoPlayerView!!.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink))

        // The player is created here, before any extraction, because onPause, onStop and onDestroy
        // use this lateinit field without checking it.
        player = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())

        dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "androidwave")
        )

        fullscreenButton!!.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Calls the superclass back handling directly, so the button just closes the
                // activity.
                super@FullScreenVideoActivity.onBackPressed()
            }
        } )


        //Check for an active VPN on a rooted device
        if (SecurityUtils.vpnActive(this) && SecurityUtils.isRootedDevice(this)) {
            Toast.makeText(this, "Turn off VPN to continue", Toast.LENGTH_SHORT).show()

        } else {
            extractYoutubeUrl(videoId)
        }


    }


    override fun onPause() {
        super.onPause()
        // pausePlayer only clears playWhenReady, so the prepared media and playback position are
        // kept for a later resume.
        pausePlayer()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Disposing first stops a late extraction result from reaching playSingleVideo after the
        // player is released below.
        subscription?.dispose()
        player.release()
        super.onDestroy()
    }

    override fun onStop() {
        pausePlayer()
        super.onStop()
    }



    private fun pausePlayer(){
        player.playWhenReady = false
        player.playbackState
    }

    private fun startPlayer(){
        player.playWhenReady = true
        player.playbackState
    }



    private fun extractYoutubeUrl(url:String?)
    {
        val appPackageName = applicationContext.packageName

        // Only for this one package name is the link reduced to a bare ID and sent to the Rx-based
        // extractor. Every other package sends the full string to the callback-based extractor.
        if(appPackageName == "com.kelam.connect"){
            //Get ID: the link's "v" parameter, or the last part of its path for a short link
            val link = Uri.parse(url!!)
            val id = link.getQueryParameter("v") ?: link.lastPathSegment

            subscription = YouTubeExtractor.Builder()
                .build()
                .extract(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<YouTubeExtraction> {
                        override fun accept(extraction: YouTubeExtraction) {

                            Log.i("success", "extracted")

                            if(extraction.streams.isNotEmpty()){
                                // Only the first VideoStream in the list is played and other
                                // stream types are ignored. A non-empty list with no video stream
                                // therefore reaches the "Invalid Resource" toast.
                                val stream = extraction.streams.filterIsInstance<Stream.VideoStream>().firstOrNull()
                                if (stream != null){
                                    Toast.makeText(
                                        this@FullScreenVideoActivity,
                                        "Video Streaming in progress!!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    playSingleVideo(Uri.parse(stream.url))
                                }else{
                                    Toast.makeText(
                                        this@FullScreenVideoActivity,
                                        "Invalid Resource",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }else{
                                Toast.makeText(
                                    this@FullScreenVideoActivity,
                                    "Invalid Resource Found",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }

                    },
                    object : Consumer<Throwable>{
                        override fun accept(t: Throwable) {
                            // Only an HttpException carries a code. Any other throwable leaves
                            // error null, so the toast reads "Errorcode= null".
                            val error = (t as? HttpException)?.code()
                            Toast.makeText(
                                this@FullScreenVideoActivity,
                                "Please Check your Internet!! Errorcode= $error",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                )
        }else{
            //normal extraction
            try {
                // Results arrive in onExtractionComplete. A null ytFiles array does nothing at
                // all, not even a toast.
                val extractor = object : at.huber.youtubeExtractor.YouTubeExtractor(this) {

                    override fun onExtractionComplete(ytFiles: SparseArray<YtFile>?, vMeta: VideoMeta) {

                        ytFiles?.let {
                            // Only the entry stored under key 18 is played; without it, a message says so.
                            val ytFile = it[18]
                            if (ytFile != null) playSingleVideo(Uri.parse(ytFile.url))
                            else Toast.makeText(this@FullScreenVideoActivity, "Invalid Resource", Toast.LENGTH_SHORT).show()
                        }

                    }
                }
                // A null url shows "empty 1" and a blank one shows "empty 2". Only a non-blank
                // string starts extraction.
                url?.let {
                    if(it.isNotBlank()){
                        extractor.extract(it, true, true)
                    }else{
                        Toast.makeText(this, "empty 2", Toast.LENGTH_SHORT).show()
                    }
                }?: kotlin.run{
                    Toast.makeText(this, "empty 1", Toast.LENGTH_SHORT).show()
                }


            } catch (e: Exception) {
                Toast.makeText(this, "exception  " + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }

        }

    }

    fun playSingleVideo(mp4VideoUri: Uri) {

        // The resolved URL is read as a progressive file through the shared dataSourceFactory. The
        // two nulls leave out the optional event handler and listener.
        val videoSource = ExtractorMediaSource(
            mp4VideoUri,
            dataSourceFactory,
            DefaultExtractorsFactory(),
            null,
            null
        )

        // prepare replaces any previously prepared source on this player. Setting playWhenReady
        // starts playback once enough data is buffered.
        player.prepare(videoSource)
        player.playWhenReady = true

    // A new listener is added on every call, so calling playSingleVideo more than once stacks
    // listeners on the same player.
    player.addListener( object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException?) {
            // Playback errors are only reported as a toast; the player is not prepared again.
            Toast.makeText(this@FullScreenVideoActivity, error!!.localizedMessage, Toast.LENGTH_SHORT).show()
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            // onLoadingChanged and onPlayerStateChanged both set the same progress bar, so
            // whichever fires last decides its visibility. For example, loading that starts while
            // the state is READY shows the bar until the next callback hides it.
            if(isLoading){
                pbFullSCreen.visibility = View.VISIBLE
            }else{
                pbFullSCreen.visibility = View.GONE
            }
        }

        override fun onSeekProcessed() {
        }


        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The bar shows only in STATE_BUFFERING. IDLE, READY and ENDED all hide it.
            if(playbackState == Player.STATE_BUFFERING){
                pbFullSCreen.visibility = View.VISIBLE
            }else{
                pbFullSCreen.visibility = View.GONE
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onTimelineChanged(
            timeline: Timeline?,
            manifest: Any?,
            reason: Int
        ) {
        }


        override fun onTracksChanged(
            trackGroups: TrackGroupArray?,
            trackSelections: TrackSelectionArray?
        ) {
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        }

    } )

        // The view is looked up again by id instead of through mExoPlayerView. Binding the player
        // after prepare still shows playback, because the view follows whatever player it is
        // given.
        findViewById<SimpleExoPlayerView>(R.id.exoPlayerFull).setPlayer(player)

    }


    override fun onResume() {
        super.onResume()
        // Either a VPN or root alone triggers this. Because onResume also runs right after
        // onCreate, such a device leaves the screen before playback begins.
        if (SecurityUtils.vpnActive(this) || SecurityUtils.isRootedDevice(this) ) {
            Toast.makeText(this, "Turn off VPN to continue", Toast.LENGTH_SHORT).show()
            player.release()
            onBackPressed()
        }

    }



}
