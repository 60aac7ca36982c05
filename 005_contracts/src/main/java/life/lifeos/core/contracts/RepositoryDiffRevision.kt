package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Immutable revision range metadata of a diff page. */
@Serializable
public data class RepositoryDiffRevision(
    @SerialName("base") val base: String,
    @SerialName("head") val head: String,
    @SerialName("start") @EncodeDefault val start: String? = null,
)
