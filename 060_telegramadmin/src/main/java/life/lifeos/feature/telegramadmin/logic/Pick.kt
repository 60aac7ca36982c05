/*
 * Folds a TelegramContact or a TelegramPeerHit into one Pick shape, so later code handles both
 * sources alike; the contact flag records which factory built it.
 */
package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.contracts.TelegramPeerHit

/** A chosen peer, either from the contact list or from a search hit. */
data class Pick(
    val peer: String,
    val title: String,
    val username: String?,
    val contact: Boolean,
    val photo: TelegramMediaRef? = null,
) {
    companion object {
        /**
         * Uses the contact's name as the title and sets contact to true.
         */
        fun of(contact: TelegramContact): Pick =
            Pick(contact.peer, contact.name, contact.username, contact = true, photo = contact.photo)

        /**
         * Uses the hit's title and sets contact to false.
         */
        fun of(hit: TelegramPeerHit): Pick =
            Pick(hit.peer, hit.title, hit.username, contact = false, photo = hit.photo)
    }
}
