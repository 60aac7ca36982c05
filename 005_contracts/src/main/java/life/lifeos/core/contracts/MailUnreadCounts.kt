package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Unread thread counts by mail account id. */
@Serializable
data class MailUnreadCounts(
    val accounts: Map<String, Long> = emptyMap(),
)
