/*
 * A serializable page of media library items, in which nextCursor is always encoded, even when it
 * is left at its null default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaLibraryPage(
    @SerialName("items")
    @Serializable(with = TolerantListSerializer::class)
    val items: List<MediaLibraryItem>,
    @SerialName("nextCursor")
    @EncodeDefault val nextCursor: String? = null,
)
