package com.norvelio.quitzilla.database

/** AppDatabase keeps its instance across Robolectric's per-test apps: closing and forgetting it lets each test open its own file. */
fun closeRoomStore() = AppDatabase::class.java.getDeclaredField("INSTANCE").run {
    isAccessible = true
    (get(null) as AppDatabase?)?.close()
    set(null, null)
}
