package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.contracts.TelegramPeerHit
import life.lifeos.feature.telegramadmin.logic.NotAdded
import life.lifeos.feature.telegramadmin.logic.Pick

/**
 * What the Add-member flow holds while it runs: the picking query, the
 * host's contacts and the peer search, the picks, the submit state, and
 * the list of names not added.
 */
data class AddState(
    /** The query typed into the search surface. */
    val query: String = "",
    val contacts: Loaded<List<TelegramContact>> = Loaded.Loading,
    val found: Loaded<List<TelegramPeerHit>>? = null,
    /** The picks. */
    val picked: List<Pick> = emptyList(),
    /** Set while the add is running. */
    val busy: Boolean = false,
    /** The names not added, once there is a result. */
    val result: List<NotAdded>? = null,
    /** Members already present in the group. */
    val present: Set<String> = emptySet(),
)
