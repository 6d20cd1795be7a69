package com.norvelio.quitzilla.core

import android.app.Application
import androidx.work.Configuration
import billing.BillingManager
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.norvelio.quitzilla.database.AppDatabase
import com.norvelio.quitzilla.database.QuitzillaRepository

/** The application: its one instance, reached by every part of the app, and the Room store's repository. */
class App : Application(), Configuration.Provider {

    /** WorkManager starts on demand with this configuration: no manifest merger registers its initializer. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        instance = this
        // What was bought before stays bought: the premium state comes from the purchases held.
        Purchases.sharedInstance.getCustomerInfoWith(onSuccess = BillingManager::updateCustomerInfo)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        /**
         * The repository over AppDatabase.getInstance: one accessor, that the callers reach as
         * App.repository, repository(), getRepository() and getQuitzillaRepository().
         */
        @get:JvmName("repositoryOfStore")
        val repository: QuitzillaRepository
            get() = QuitzillaRepository(AppDatabase.getInstance(instance))

        @JvmStatic
        fun repository(): QuitzillaRepository = repository

        @JvmStatic
        fun getRepository(): QuitzillaRepository = repository

        @JvmStatic
        fun getQuitzillaRepository(): QuitzillaRepository = repository
    }
}
