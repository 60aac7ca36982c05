/*
 * Holds a required revision string and an optional global revision for kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps globalRevision in the output even when it is null, while revision has no
 * default, so input that lacks it fails to decode.
 */
@Serializable
public data class ScopeConfigRevisionStateSelection(
    @SerialName("globalRevision")
    @EncodeDefault
    val globalRevision: String? = null,
    @SerialName("revision")
    val revision: String
)
