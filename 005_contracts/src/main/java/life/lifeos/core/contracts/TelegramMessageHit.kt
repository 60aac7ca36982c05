/*
 * Serializable value pairing a TelegramFoundMessage with its peer, title, listed flag and optional
 * photo reference.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault on photo keeps it in encoded output, written as null when unset.
 */
@Serializable
data class TelegramMessageHit(
    val listed: Boolean,
    val message: TelegramFoundMessage,
    val peer: String,
    @EncodeDefault
    val photo: TelegramMediaRef? = null,
    val title: String,
)
