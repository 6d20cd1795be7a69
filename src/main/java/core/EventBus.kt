package core

import java.util.concurrent.CopyOnWriteArrayList

/** The app's event bus: each open BaseActivity listens, [post] hands an event to all of them. */
object EventBus {
    private val listeners = CopyOnWriteArrayList<(AppEvent) -> Unit>()

    fun register(listener: (AppEvent) -> Unit) {
        listeners += listener
    }

    fun unregister(listener: (AppEvent) -> Unit) {
        listeners -= listener
    }

    fun post(event: AppEvent) = listeners.forEach { it(event) }
}
