/*
 * Holds a message's sticker data for kotlinx.serialization, with field names fixed by SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The url is optional and is null when the input omits it.
 */
@Serializable
data class MessageSticker(
	@SerialName("emoji")
	val emoji: String,
	@SerialName("setId")
	val setId: StickerSetId,
	@SerialName("stickerId")
	val stickerId: String,
	@SerialName("url")
	val url: String? = null,
)
