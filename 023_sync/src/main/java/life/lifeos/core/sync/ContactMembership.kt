package life.lifeos.core.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The viewer's contact membership per person id. The map changes only through [remember] and
 * [forget].
 */
class ContactMembership {
    private val flags = MutableStateFlow<Map<String, Boolean>>(emptyMap())

    /** The membership map flow. `true` means in the viewer's contacts; `false` means not. */
    val known: StateFlow<Map<String, Boolean>> = flags.asStateFlow()

    fun forget() {
        // After this, every person is absent from the map, not `false`.
        flags.value = emptyMap()
    }

    internal fun remember(personId: String, inContacts: Boolean) {
        // The atomic update keeps concurrent calls from losing entries; a repeated person id
        // replaces its earlier flag.
        flags.update { it + (personId to inContacts) }
    }
}
