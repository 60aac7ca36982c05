package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Video default: an optional id and the source the default comes from. */
@Serializable
public data class MediaCapabilityVideoDefault(
    @EncodeDefault val id: String? = null,
    val source: MediaCapabilityVideoDefaultSource,
)
