/*
 * A Retrofit callback shared by calls that change data: it reports the outcome as a short toast
 * and posts RefreshEvent only on success.
 */
package com.talnenia.connect.utils

import android.content.Context
import android.widget.Toast
import com.talnenia.connect.utils.events.RefreshEvent
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Answer to a change sent to the backend: on 200 shows [done] and has the screen reload its list. */
class RefreshCallback(private val context: Context, private val done: String) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            Toast.makeText(context, done, Toast.LENGTH_SHORT).show()
            // The event goes to the default EventBus, so only screens registered there react to
            // it.
            EventBus.getDefault().post(RefreshEvent())
        } else {
            // Other codes and network failures show the code or the exception message instead.
            Toast.makeText(context, "Failed (" + response.code() + ")", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Toast.makeText(context, "Failed: " + t.message, Toast.LENGTH_SHORT).show()
    }
}
