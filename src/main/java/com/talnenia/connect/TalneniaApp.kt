/*
 * Sets up process-wide services once, before any screen runs. Koin gets the shared objects of
 * appModule; then Prefs, Hawk and Intercom are initialised. Screens read the token and
 * organisation id through Prefs, so Prefs must be built here before they start.
 */
package com.talnenia.connect

import android.app.Application
import android.content.ContextWrapper
import com.connect.talnenia.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import io.intercom.android.sdk.Intercom
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Utils, DetectHtml and ApplicationDao are single, so every inject shares one instance made with
 * the application context. The two view models are factory, so each lookup builds a new one.
 */
val appModule = module {
    single { Utils(androidContext()) }
    single { DetectHtml() }
    single { ApplicationDao(androidContext()) }
    factory { DoubtsViewModel() }
    factory { QuizFetchViewModel() }
}

class TalneniaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@TalneniaApp)
            modules(appModule)
        }
        Prefs.Builder()
            .setContext(this)
            .setMode(ContextWrapper.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()
        Hawk.init(this).build()
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id))
    }
}
