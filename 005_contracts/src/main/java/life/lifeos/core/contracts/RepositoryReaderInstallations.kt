/*
 * Holds one page of installation items as a kotlinx.serialization data class, with a completeness
 * value and an optional cursor.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes nextCursor as an explicit null when unset, and completeness is encoded
 * through FilePageCompletenessSerializer.
 */
@Serializable
data class RepositoryReaderInstallations(
    @SerialName("completeness")
    @Serializable(with = FilePageCompletenessSerializer::class)
    val completeness: FilePageCompleteness,
    @SerialName("items")
    val items: List<RepositoryReaderInstallation>,
    @SerialName("nextCursor")
    @EncodeDefault val nextCursor: String? = null,
)
