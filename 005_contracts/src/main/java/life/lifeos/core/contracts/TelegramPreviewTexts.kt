/*
 * Serializable wrapper whose "previews" list is encoded and decoded by TolerantListSerializer
 * instead of the default list serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramPreviewTexts(
    @SerialName("previews")
    val previews: @Serializable(with = TolerantListSerializer::class) List<TelegramPreviewText>
)
