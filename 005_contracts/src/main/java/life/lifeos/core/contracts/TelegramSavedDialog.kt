/*
 * Describes one saved dialog as a serializable value with its peer kind, optional message and
 * photo, pin flag, saved peer and title.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes message and photo appear as null in the output instead of being left out
 * when unset.
 */
@Serializable
data class TelegramSavedDialog(
    @Serializable(with = TelegramPeerKindSerializer::class)
    val kind: TelegramPeerKind,
    @EncodeDefault val message: TelegramFoundMessage? = null,
    @EncodeDefault val photo: TelegramMediaRef? = null,
    val pinned: Boolean,
    val savedPeer: String,
    val title: String,
)
