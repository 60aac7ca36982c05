/*
 * Holds the ids checked in selection mode as a nullable set in a StateFlow. Null means the list is
 * not selecting, and a non-null value is never empty, because start seeds one id and toggle turns
 * an emptied set back into null.
 */
package life.lifeos.feature.roomlist.list

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The rooms chosen for a bulk action. [state] is null outside selection mode; unchecking the last
 * room leaves the mode.
 */
class RoomSelection {
    private val mutableState = MutableStateFlow<Set<String>?>(null)
    val state: StateFlow<Set<String>?> = mutableState.asStateFlow()

    /** Enters selection mode with [roomId] checked. */
    fun start(roomId: String) {
        mutableState.value = setOf(roomId)
    }

    /** Checks or unchecks [roomId]; does nothing outside selection mode. */
    fun toggle(roomId: String) = mutableState.update { chosen ->
        chosen?.let { if (roomId in it) it - roomId else it + roomId }?.takeIf { it.isNotEmpty() }
    }

    fun exit() {
        mutableState.value = null
    }
}
