package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of [TelegramDialog] rows.
 *
 * [nextBefore] is the cursor to request the following page, or `null` when there is none.
 */
@Serializable
public data class TelegramDialogPage(
    /** Optional archive summary; encoded even when `null`. */
    @SerialName("archive")
    @EncodeDefault val archive: TelegramArchiveSummary? = null,
    /** Entries that fail to decode are tolerated by the list serializer. */
    @SerialName("dialogs")
    @Serializable(with = TolerantListSerializer::class)
    val dialogs: List<TelegramDialog>,
    /** The cursor for the next page, or `null` when there is none beyond this page. */
    @SerialName("nextBefore")
    @EncodeDefault val nextBefore: String? = null,
    @SerialName("synced")
    val synced: Boolean,
)
