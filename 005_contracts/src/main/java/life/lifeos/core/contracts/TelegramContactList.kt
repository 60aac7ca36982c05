/*
 * Serializable pairing of Telegram contacts, read via TolerantListSerializer, with a synced flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramContactList(
    @Serializable(with = TolerantListSerializer::class)
    val contacts: List<TelegramContact>,
    val synced: Boolean,
)
