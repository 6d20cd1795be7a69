package com.norvelio.quitzilla.content

import android.os.AsyncTask
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowContentResolver

/**
 * Runs before each test's application is made (registered in META-INF/services), so that each test reads its own store.
 * Robolectric keeps content providers in one static map, emptied after each test and filled on the next access with a
 * provider bound to the application of that moment. The trophies that insertAddiction writes on AsyncTask's serial
 * executor could still run after a test: they wrote into the next test's store, or made a provider that kept the
 * finished test's database for the next test. Here they finish first, and such a provider is dropped.
 */
class OwnStorePerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        FutureTask {}.also(AsyncTask.SERIAL_EXECUTOR::execute).get(10, TimeUnit.SECONDS)
        ShadowContentResolver.reset()
    }
}
