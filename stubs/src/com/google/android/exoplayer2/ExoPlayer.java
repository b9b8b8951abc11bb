/* Stand-in for ExoPlayer 2.x (no registry serves the API this app calls): a plain player with no renderer. */
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
    interface EventListener extends Player.EventListener {
    }
}
