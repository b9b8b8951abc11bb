/*
 * Shows the lecture videos of one class and plays them in an ExoPlayer. onCreate reads the class
 * id from the intent and fetches the lecture list through the user service. A 200 response fills a
 * RecyclerView and hands the first lecture's link to extractYoutubeUrl. That method turns a
 * YouTube link into a direct stream URL with one of two extractor libraries, picked by the app's
 * package name, and passes the stream to playSingleVideo, which reuses the single player made in
 * onCreate. VPN and root checks come before each fetch or playback, onResume closes the screen
 * when either holds, and the lifecycle methods pause or release the player.
 */
package com.talnenia.connect.views.content

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YtFile

import com.commit451.youtubeextractor.Stream
import com.commit451.youtubeextractor.YouTubeExtraction
import com.connect.talnenia.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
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
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlaybackControlView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.liveclasses.ReqVideoDetails
import com.talnenia.connect.model.liveclasses.RespVideoDetails
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.SecurityUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class VideoDetailsActivity : AppCompatActivity() {
    /**
     * Set only when a 200 response arrives; the row click handler uses it to refresh the
     * previously tapped title row.
     */
    lateinit var videoTitleAdapter: VideoTitleAdapter

    val userService: UserService = ApiUtils.getUserService()
    /**
     * Class id from the intent extra "cid"; the !! in onCreate throws if the extra is missing.
     */
    var cid: String = ""
    var minTitlePos: Int = -1
    var minSubheadingPos: Int = -1
    /**
     * Index of the last tapped title row; it starts at 0, so the first tap on another title
     * refreshes row 0.
     */
    var prevposition: Int = 0
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    /**
     * Created once in onCreate and shared by every playback; onResume or onDestroy releases it.
     */
    lateinit var player: SimpleExoPlayer
    /**
     * Link of the lecture last chosen, first set by the response and then by row taps; the
     * fullscreen button passes it on, and it is still "" until then.
     */
    var url = ""
    var v_id = ""
    lateinit var pbPlayer: ProgressBar
    private var mExoPlayerView: SimpleExoPlayerView? = null
    private var controlView: PlaybackControlView? = null

    var fullscreenButton: ImageView? = null
    /**
     * Keeps playSingleVideo from adding a second listener to the shared player.
     */
    private var listening = false
    /**
     * Holds the latest Rx extraction so onDestroy can dispose it; each new extraction replaces the
     * reference.
     */
    private var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks it in
        // the recent-apps view.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_video_details)
        pbPlayer = findViewById(R.id.pbPlayer)
        cid = intent.getStringExtra("cid")!!
        mExoPlayerView = findViewById<SimpleExoPlayerView>(R.id.exoPlayer)
        // The fullscreen icon is looked up inside the player view's own layout, so that layout
        // must hold exo_fullscreen_icon or the !! on the next line throws.
        fullscreenButton = mExoPlayerView!!.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton!!.setImageDrawable(
            ContextCompat.getDrawable(
                this@VideoDetailsActivity,
                R.drawable.ic_fullscreen_expand
            )
        )
        val trackSelector: TrackSelector = DefaultTrackSelector()
        player = ExoPlayerFactory.newSimpleInstance(this@VideoDetailsActivity, trackSelector)
        // Every media source built in playSingleVideo reads through this factory; its user agent
        // joins the app's details with the given name.
        dataSourceFactory = DefaultDataSourceFactory(
            this@VideoDetailsActivity,
            Util.getUserAgent(this@VideoDetailsActivity, "androidwave")
        )
        val tvToolbarHeading: TextView = findViewById<TextView>(R.id.tvToolbarHeading)
        tvToolbarHeading.setText("Content Video")
        val btToolbarBack: LinearLayout = findViewById<LinearLayout>(R.id.btToolbarBack)
        // Calls the superclass's onBackPressed directly, so the Back arrow closes the screen the
        // same way as the system Back key.
        btToolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                super@VideoDetailsActivity.onBackPressed()
            }
        })
        // Opens FullScreenVideoActivity with the current url under "videoId"; a tap before the
        // response arrives sends "".
        fullscreenButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@VideoDetailsActivity, FullScreenVideoActivity::class.java)
                intent.putExtra("videoId", url)
                this@VideoDetailsActivity.startActivity(intent)
            }
        })
        // The fetch is skipped only when VPN and root both hold. For example, with a VPN on and no
        // root, the fetch still starts, but onResume, which runs right after onCreate, shows the
        // message and closes the screen.
        if (SecurityUtils.vpnActive(this) && SecurityUtils.isRootedDevice(this)) {
            Toast.makeText(this, "Turn off VPN to continue", Toast.LENGTH_SHORT).show()
        } else {
            fetchVideoDetails(cid)
        }
    }

    /**
     * Playback stays paused when the screen returns, since onResume does not call startPlayer.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Clearing playWhenReady pauses playback but keeps the prepared source and position.
     */
    private fun pausePlayer() {
        player.setPlayWhenReady(false)
        player.getPlaybackState()
    }


    private fun startPlayer() {
        player.setPlayWhenReady(true)
        player.getPlaybackState()
    }

    /**
     * Each call prepares the player with a new source, which replaces the one playing, and starts
     * it at once. The player's listener is added on the first call only.
     */
    fun playSingleVideo(mp4VideoUri: Uri) {
        // ExtractorMediaSource plays progressive files such as MP4; with a null handler and
        // listener, no load events are reported to this class.
        val mediaSource = ExtractorMediaSource(
            mp4VideoUri, dataSourceFactory, DefaultExtractorsFactory(), null, null
        )
        player.prepare(mediaSource)
        player.setPlayWhenReady(true)
        // Two callbacks both set pbPlayer's visibility, and whichever fires last decides. For
        // example, a buffering state shows the bar, and a later onLoadingChanged(false) hides it
        // again.
        if (!listening) player.addListener(object : ExoPlayer.EventListener {
            override fun onPlayerError(error: ExoPlaybackException?) {
                // The error's localized message goes straight into a toast; playback stays stopped
                // until another source is prepared.
                Toast.makeText(this@VideoDetailsActivity, error!!.localizedMessage, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    pbPlayer.visibility = View.VISIBLE
                } else {
                    pbPlayer.visibility = View.GONE
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onSeekProcessed() {


            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            // Only STATE_BUFFERING shows the bar; idle, ready and ended all hide it.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING) {
                    pbPlayer.visibility = View.VISIBLE
                } else {
                    pbPlayer.visibility = View.GONE
                }
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray?,
                trackSelections: TrackSelectionArray?
            ) {
            }

            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {

            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            }
        })
        listening = true

        // This is the same view as mExoPlayerView, so each call attaches the same player again.
        val playerView = this.findViewById<SimpleExoPlayerView>(R.id.exoPlayer)
        playerView.setPlayer(player)
    }

    fun extractYoutubeUrl(youtubeUrl: String?) {
        // The Rx-based extractor is used only when the package name equals this string; every
        // other build goes to the callback-based extractor in the else branch.
        if (applicationContext.getPackageName() == "com.kelam.connect") {
            // The video id is the link's "v" parameter, or the last part of its path for a short link
            val link = Uri.parse(youtubeUrl!!)
            // For example, a link with the query v=abc gives "abc", and a short link whose path
            // ends in /abc also gives "abc".
            val videoId = link.getQueryParameter("v") ?: link.lastPathSegment

            // Extraction runs on the io scheduler and the result comes back on the main thread, so
            // the toasts and player calls below happen on the UI thread.
            subscription = com.commit451.youtubeextractor.YouTubeExtractor.Builder()
                .build()
                .extract(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<YouTubeExtraction> {
                    override fun accept(t: YouTubeExtraction?) {
                        Log.i("success", "extracted")
                        // An empty stream list shows "Invalid Resource Found", while a list with
                        // no video stream, only audio for example, shows "Invalid Resource".
                        if (t!!.streams.size>0)
                        {
                            // Only the first video stream is used; without one, "Invalid Resource" shows.
                            val stream = t.streams.filterIsInstance<Stream.VideoStream>().firstOrNull()
                            stream?.let {
                                Toast.makeText(
                                    this@VideoDetailsActivity,
                                    "Video Streaming in progress!!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                playSingleVideo(Uri.parse(stream.url))
                            }
                                ?: let {
                                    Toast.makeText(
                                        this@VideoDetailsActivity,
                                        "Invalid Resource",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                        }
                       else
                        {
                            Toast.makeText(
                                this@VideoDetailsActivity,
                                "Invalid Resource Found",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        // Only an HttpException carries a status code; any other error leaves it
                        // null, so the toast ends in "Errorcode= null".
                        val error=(t as? HttpException)?.code()
                        Toast.makeText(
                            this@VideoDetailsActivity,
                            "Please Check your Internet!! Errorcode= "+error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })

        } else {
            try {
                // An anonymous subclass of the callback-based extractor; its result arrives in
                // onExtractionComplete, and a null array shows nothing at all.
                val ytEx = object : at.huber.youtubeExtractor.YouTubeExtractor(this@VideoDetailsActivity) {
                    override fun onExtractionComplete(
                        sparseArray: SparseArray<YtFile>?,
                        videoMeta: VideoMeta
                    ) {
                        if (sparseArray != null) {
                            // Takes the format stored under key 18; a video without it plays
                            // nothing and says so.
                            val ytFile = sparseArray.get(18)
                            if (ytFile != null) playSingleVideo(Uri.parse(ytFile.url))
                            else Toast.makeText(this@VideoDetailsActivity, "Invalid Resource", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // A null link shows "empty 1" and a blank one "empty 2", and neither starts an
                // extraction.
                if (youtubeUrl != null) {
                    if (youtubeUrl.isNotBlank())
                        ytEx.extract(youtubeUrl, true, true)
                    else
                        Toast.makeText(
                            this@VideoDetailsActivity,
                            "empty 2",
                            Toast.LENGTH_SHORT
                        ).show()
                } else {
                    Toast.makeText(
                        this@VideoDetailsActivity,
                        "empty 1",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: Exception) {
                Toast.makeText(
                    this@VideoDetailsActivity,
                    "exception  " + e.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun fetchVideoDetails(cId: String) {
        // With no saved token the default " " is used, so the header becomes "Bearer" followed by
        // two spaces.
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqVideoDetails =
            ReqVideoDetails()
        reqVideoDetails.classId = cId
        // Retrofit runs the call in the background and, on Android, delivers onResponse and
        // onFailure on the main thread, so the views can be changed there.
        val call: Call<List<RespVideoDetails>> = userService.fetchVideoDetails(
            token,
            reqVideoDetails
        )
        call.enqueue(object : Callback<List<RespVideoDetails>> {
            override fun onResponse(
                call: Call<List<RespVideoDetails>>,
                response: Response<List<RespVideoDetails>>
            ) {
                // Only an exact 200 is handled. Other codes leave the screen empty with no message;
                // onFailure says so.
                if (response.code() == 200) {
                    val list: List<RespVideoDetails>? = response.body()
                    if (list != null && list.isNotEmpty()) {
                        // On load, only the first lecture of the first title starts on its own,
                        // and only if that lecture's url is not null.
                        if (list[0].lectures != null && list[0].lectures!!.isNotEmpty()) {
                            if (list[0].lectures!![0].url != null) {
                                url = list[0].lectures!![0].url!!
                                if (SecurityUtils.vpnActive(this@VideoDetailsActivity) && SecurityUtils.isRootedDevice(
                                        this@VideoDetailsActivity
                                    )
                                ) {
                                    Toast.makeText(
                                        this@VideoDetailsActivity,
                                        "Turn off VPN to continue",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    extractYoutubeUrl(list[0].lectures!![0].url!!)
                                }
                            }
                        }
                    }
                    // The list is set up for every 200 response, an empty one included, after any
                    // autoplay above has been started.
                    val rvVideoTitleList = findViewById<RecyclerView>(R.id.rvVideoTitleList)
                    rvVideoTitleList.layoutManager =
                        LinearLayoutManager(this@VideoDetailsActivity)
                    videoTitleAdapter = VideoTitleAdapter(this@VideoDetailsActivity,
                        list!!,
                        object : VideoListClickListener {
                            // titlePos picks the entry in the response list and subHeadingPos the
                            // lecture within it. The tapped lecture plays only if its link is not
                            // blank and the VPN and root checks pass.
                            override fun click(titlePos: Int, subHeadingPos: Int) {
                                // Stopping first means the old video does not keep playing while
                                // the new link is extracted; if the tapped link is blank, the
                                // player simply stays stopped.
                                player.stop()
                                if (list!!.isNotEmpty()) {
                                    if (list[titlePos].lectures!!.isNotEmpty()) {
                                        if (list[titlePos].lectures!![subHeadingPos].url != null && list[titlePos].lectures!![subHeadingPos].url!!.isNotBlank()) {
                                            url = list[titlePos].lectures!![subHeadingPos].url!!
                                            if (SecurityUtils.vpnActive(this@VideoDetailsActivity) && SecurityUtils.isRootedDevice(
                                                    this@VideoDetailsActivity
                                                )
                                            ) {
                                                Toast.makeText(
                                                    this@VideoDetailsActivity,
                                                    "Turn off VPN to continue",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            } else {
                                                extractYoutubeUrl(list[titlePos].lectures!![subHeadingPos].url!!)
                                            }
                                        }
                                    }
                                }
                                // For example, with prevposition 0, a tap on title 2 refreshes row
                                // 0 and stores 2, and a second tap on title 2 refreshes nothing.
                                if (prevposition != -1 && prevposition != titlePos) {
                                    videoTitleAdapter.notifyItemChanged(prevposition)
                                }
                                prevposition = titlePos
                            }

                        })
                    rvVideoTitleList.adapter = videoTitleAdapter
                    if (list!!.isNotEmpty()) {
                        if (!list[0].lectures.isNullOrEmpty()) {
                            if (list[0].lectures!![0].url != null && list[0].lectures!![0].url!!.isNotBlank()) {
                                // Saves the first lecture's name under "firstvideo" in Prefs, only
                                // when that lecture has a non-blank link.
                                Prefs.putString("firstvideo", list[0].lectures!![0].name)
                            }
                        }
                    }
                }
            }

            // Called when the request could not be made or its response could not be read, not for
            // non-200 codes.
            override fun onFailure(call: Call<List<RespVideoDetails>>, t: Throwable) {
                Toast.makeText(this@VideoDetailsActivity, "Please Check your Internet!!", Toast.LENGTH_SHORT).show()
            }

        })

    }

    /**
     * Runs each time the screen comes to the front, the first time included. Unlike onCreate,
     * either VPN or root alone is enough to release the player and leave the screen.
     */
    override fun onResume() {
        super.onResume()
        if (SecurityUtils.vpnActive(this) || SecurityUtils.isRootedDevice(this)) {
            Toast.makeText(this, "Turn off VPN to continue", Toast.LENGTH_SHORT).show()
            player.release()
            super.onBackPressed()
        }
    }

    override fun onStop() {
        // Pauses without releasing, so the screen can come back to the same source.
        player.setPlayWhenReady(false)
        super.onStop()

    }

    override fun onDestroy() {
        // Frees the player's codecs and threads. The player cannot be used after this, so a running
        // extraction is dropped.
        subscription?.dispose()
        player.release()
        super.onDestroy()
    }


}
