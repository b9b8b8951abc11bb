/*
 * loadBatches fetches the batches, replaces the list and adapter, and empties the selection. Row
 * taps reach onClick through BatchClick and toggle a position in selected; Select all, Reset and
 * Delete act on that set. Positions index into batches, so the set must be emptied whenever
 * batches is replaced, which loadBatches does. After a delete request gets any response, the list
 * is reloaded.
 */
package com.talnenia.connect.admin.views.batch

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.TitledActivity
import okhttp3.ResponseBody
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The organisation's batches; the checked ones can be deleted together. */
class AdminBatchActivity : TitledActivity("Batches", R.layout.activity_admin_batch), BatchClick {

    private val utils: Utils by inject()
    private val userService = ApiUtils.getUserService()
    /**
     * Read from Prefs on every use, so a token stored after this activity was created is still
     * sent.
     */
    private val token get() = "Bearer " + Prefs.getString("token", " ")
    var batches: List<BatchesItem> = listOf()
    /**
     * Holds positions in batches, not batch ids; they become ids only when Delete is pressed.
     */
    val selected = HashSet<Int>()
    lateinit var adapter: RegisteredBatchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvSelectAll).setOnClickListener {
            // Marks every current position, e.g. 0, 1 and 2 for three batches, to match the
            // adapter's own select-all.
            selected.addAll(batches.indices)
            adapter.selectAll()
        }
        findViewById<TextView>(R.id.tvReset).setOnClickListener {
            selected.clear()
            adapter.reset()
        }
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            if (selected.isEmpty()) {
                utils.showError("Select a batch")
            } else {
                // For selected {0, 2} the body is {"ids": [batches[0]._id, batches[2]._id]}; the
                // order follows the HashSet, not the screen.
                val ids = selected.map { batches[it]._id }
                userService.deleteBatches(token, hashMapOf("ids" to ids)).enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // Any response counts as done, and the list reloads even when the code is
                        // not 200, so the screen shows what the server kept.
                        utils.showMessage(if (response.code() == 200) "Batches deleted" else "Could not delete")
                        loadBatches()
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        utils.showError("Could not delete")
                    }
                })
            }
        }
        loadBatches()
    }

    fun loadBatches() {
        userService.fetchBatches(token, Prefs.getString("my_organization", "")).enqueue(object : Callback<List<BatchesItem>> {
            override fun onResponse(call: Call<List<BatchesItem>>, response: Response<List<BatchesItem>>) {
                // On a non-200 code the old list, adapter and selection stay as they were.
                if (response.code() != 200) return
                batches = response.body().orEmpty()
                selected.clear()
                // A fresh adapter replaces the old one, so no row keeps a check for a batch that
                // has gone.
                adapter = RegisteredBatchAdapter(this@AdminBatchActivity, batches, this@AdminBatchActivity)
                val rvBatches = findViewById<RecyclerView>(R.id.rvBatches)
                rvBatches.layoutManager = LinearLayoutManager(this@AdminBatchActivity)
                rvBatches.adapter = adapter
            }

            override fun onFailure(call: Call<List<BatchesItem>>, t: Throwable) {
            }
        })
    }

    override fun onClick(position: Int, type: Int, count: Int) {
        // remove returns false when the position was not selected, so one tap adds it and the next
        // tap removes it.
        if (!selected.remove(position)) selected.add(position)
    }
}
