package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes nextCursor even when it holds its null default, instead of omitting it.
 */
@Serializable
data class MailThreadPage(
    @SerialName("nextCursor")
    @EncodeDefault
    val nextCursor: String? = null,
    // Entries that fail to decode are skipped instead of failing the whole page.
    @SerialName("threads")
    @Serializable(with = TolerantListSerializer::class)
    val threads: List<MailThreadSummary>,
)
