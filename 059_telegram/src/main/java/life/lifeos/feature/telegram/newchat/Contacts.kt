package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramContact

/** The contact list, as the add-contact flow reads it. */
sealed interface Contacts {
    data object Loading : Contacts
    data class Ready(val contacts: List<TelegramContact>, val synced: Boolean) : Contacts
    /**
     * A failure counts as offline only when the caller sets offline.
     */
    data class Failed(val text: String, val offline: Boolean = false) : Contacts
}
