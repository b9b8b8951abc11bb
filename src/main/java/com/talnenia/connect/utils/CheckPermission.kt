/*
 * Returns true only when both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are already
 * granted; it checks the two permissions and never requests them.
 */
package com.talnenia.connect.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object CheckPermission {
    fun readAndWriteExternalStorage(context: Context): Boolean =
        listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
