/*
 * Serializable page of release views. Decoding requires releases, while the cursor and the
 * promoted release default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes both nullable fields appear in the output even when they are null.
 */
@Serializable
data class RuntimeReleasePage(
    @SerialName("nextCursor")
    @EncodeDefault
    val nextCursor: String? = null,
    @SerialName("promotedRelease")
    @EncodeDefault
    val promotedRelease: RuntimeReleaseView? = null,
    @SerialName("releases")
    val releases: List<RuntimeReleaseView>,
)
