package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * AppView contract.
 *
 * The serialized field names below are part of the wire format and must not be renamed.
 */

@Serializable
data class AppView(
    /** Required. */
    @SerialName("path")
    val path: String,
    /** Optional. */
    @SerialName("roomId")
    val roomId: String? = null,
    /** Required. */
    @SerialName("source")
    val source: AppSource,
    /** Required. */
    @SerialName("title")
    val title: String,
)
