/*
 * Holds the set of selected peer ids as a StateFlow, where null means selection mode is off. start
 * opens the mode with one peer, toggle edits the set only while the mode is on, and exit clears
 * it.
 */
package life.lifeos.feature.telegram.list

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Transient selection mode for the Telegram list. `null` means no selection.
 */
class TelegramSelection {
    private val mutable = MutableStateFlow<Set<String>?>(null)
    val state: StateFlow<Set<String>?> = mutable.asStateFlow()

    fun start(peer: String) {
        mutable.value = setOf(peer)
    }

    fun toggle(peer: String) {
        // A toggle outside selection mode is ignored.
        val current = mutable.value ?: return
        val next = if (peer in current) current - peer else current + peer
        // Removing the last peer gives null, which ends selection mode.
        mutable.value = next.takeIf(Set<String>::isNotEmpty)
    }

    fun exit() {
        mutable.value = null
    }
}
