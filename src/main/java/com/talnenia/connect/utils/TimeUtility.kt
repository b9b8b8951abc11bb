/*
 * Parses the backend's UTC timestamp text into epoch milliseconds.
 */
package com.talnenia.connect.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object TimeUtility {
    /** The backend's created_at (UTC, e.g. "2026-12-01T09:30:00.000Z") in epoch milliseconds. */
    fun convertTimeToMillisec(time: String?): Long {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The Z in the pattern is a quoted literal and is not read as a zone, so the zone is set
        // to UTC here; null input gives 0.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return if (time == null) 0 else format.parse(time)!!.time
    }
}
