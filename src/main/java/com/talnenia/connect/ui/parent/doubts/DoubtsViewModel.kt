/*
 * Every query goes through load, which sends the saved token, the filter map and an optional sort
 * to fetchDoubts. The result goes to the doubts LiveData, or to the error LiveData on a non-200
 * code or a network failure. Loads are not cancelled, so when two overlap the one that answers
 * last sets the list.
 */
package com.talnenia.connect.ui.parent.doubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads doubts from the backend; every load, filtered or not, lands on allDoubtsBySubject(). */
class DoubtsViewModel : ViewModel() {
    private val doubts = MutableLiveData<List<Doubt>>()
    private val error = MutableLiveData<String>()

    fun allDoubtsBySubject(): LiveData<List<Doubt>> = doubts

    fun subjectError(): LiveData<String> = error

    /** "all_doubts" loads every doubt; any other value is a subject id. */
    fun getAllDoubtsBySubject(subject: String) {
        // Subject loads send no sort, so fetchDoubts gets null for it.
        load(if (subject == "all_doubts") hashMapOf() else hashMapOf("subjectId" to subject), null)
    }

    fun getDoubtsSorted(sort: Int) {
        load(hashMapOf(), sort)
    }

    /**
     * The caller's map is sent unchanged alongside the sort.
     */
    fun getAllDoubtsSorted(params: HashMap<String, String>, sort: Int) {
        load(params, sort)
    }

    private fun load(params: Map<String, String>, sort: Int?) {
        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchDoubts(token, params, sort).enqueue(object : Callback<List<Doubt>> {
            override fun onResponse(call: Call<List<Doubt>>, response: Response<List<Doubt>>) {
                if (response.code() == 200) {
                    doubts.value = response.body()
                } else {
                    // The message carries the status code; for example, a 401 gives Could not load
                    // doubts (401).
                    error.value = "Could not load doubts (" + response.code() + ")"
                }
            }

            override fun onFailure(call: Call<List<Doubt>>, t: Throwable) {
                error.value = "Could not load doubts: " + t.message
            }
        })
    }
}
