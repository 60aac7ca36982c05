package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A bounded log page: the page [content] at [offset], with paging and redaction/truncation flags. */
@Serializable
data class RepositoryLogPage(
    @SerialName("content")
    val content: String,
    /**
     * Offset to resume reading from; optional on input and always written on output, even when `null`.
     */
    @SerialName("nextOffset")
    @EncodeDefault
    val nextOffset: Long? = null,
    @SerialName("offset")
    val offset: Long,
    @SerialName("page")
    val page: RepositoryPageInfo,
    @SerialName("redacted")
    val redacted: Boolean,
    @SerialName("truncated")
    val truncated: Boolean,
)
