package life.lifeos.core.voicemode.wake

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.sync.KeyValueStore

/**
 * Per-device wake-word opt-in, persisted in the local key/value store and
 * exposed as a [StateFlow]. The wake word is **opt-in** and is **OFF by
 * default**: it is only enabled once the stored value is set to "on".
 */
class WakeWordSwitch(private val store: KeyValueStore) {

    /**
     * Read once here; only exactly "on" enables.
     */
    private val mutable = MutableStateFlow(store.string(KEY) == ON)
    val enabled: StateFlow<Boolean> = mutable.asStateFlow()

    fun set(on: Boolean) {
        // Store is written before the flow, so a throwing write leaves the flow unchanged; off
        // stores null.
        store.setString(KEY, if (on) ON else null)
        mutable.value = on
    }

    private companion object {
        const val KEY = "voice-mode.wake-word"
        const val ON = "on"
    }
}
