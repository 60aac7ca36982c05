/*
 * Holds one page of repository items in the same completeness, items and nextCursor shape as the
 * installations page.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Without EncodeDefault, a null nextCursor could be dropped from output whenever the encoder skips
 * default values.
 */
@Serializable
data class RepositoryReaderRepositories(
    @SerialName("completeness")
    @Serializable(with = FilePageCompletenessSerializer::class)
    val completeness: FilePageCompleteness,
    @SerialName("items")
    val items: List<RepositoryReaderRepository>,
    @SerialName("nextCursor")
    @EncodeDefault val nextCursor: String? = null,
)
