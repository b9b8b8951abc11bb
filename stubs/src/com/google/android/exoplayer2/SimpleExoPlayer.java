/* Stand-in for ExoPlayer 2.x (no registry serves the API this app calls): a plain player with no renderer. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

/** Keeps the prepared source, playWhenReady, the state and the listeners; it decodes nothing. */
public class SimpleExoPlayer implements ExoPlayer {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private ExtractorMediaSource source;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    public void prepare(ExtractorMediaSource mediaSource) {
        source = mediaSource;
        // Reaches READY at once, on the caller's thread; ExoPlayer first reports BUFFERING and
        // reaches READY later.
        setState(STATE_READY);
    }

    public ExtractorMediaSource getMediaSource() {
        return source;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setState(playbackState);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void stop() {
        source = null;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        released = true;
    }

    /**
     * ExoPlayer has no public isReleased; only this class exposes one.
     */
    public boolean isReleased() {
        return released;
    }

    private void setState(int state) {
        playbackState = state;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
