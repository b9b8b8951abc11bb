/* Stand-in for android-youtube-player's YouTubePlayer (no registry serves it): the app only declares one. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player

interface YouTubePlayer
