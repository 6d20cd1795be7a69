package com.norvelio.quitzilla.core

import android.app.Application

/** The application: its one instance, reached by every part of the app. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set
    }
}
