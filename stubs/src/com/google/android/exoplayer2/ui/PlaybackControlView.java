/* Stand-in for ExoPlayer 2.x (no registry serves the API this app calls): a plain player with no renderer. */
package com.google.android.exoplayer2.ui;

public class PlaybackControlView {
}
