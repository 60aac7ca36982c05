package life.lifeos.feature.telegramchat.model

import life.lifeos.feature.telegramchat.logic.DeleteReach

/**
 * A pending delete awaiting confirmation: the selected ids, the reach and whether
 * it deletes for everyone.
 */
internal data class DeleteRequest(
    val ids: List<Long>,
    val reach: DeleteReach,
    val everyone: Boolean,
    /**
     * The display name of the sender the ids belong to, or null when not set.
     */
    val from: String? = null,
)
