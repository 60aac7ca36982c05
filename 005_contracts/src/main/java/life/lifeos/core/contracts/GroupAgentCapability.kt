/*
 * Serializable capability flags: main defaults to null when omitted, while available and multiple
 * are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupAgentCapability(
    @SerialName("available")
    val available: Boolean,
    @SerialName("main")
    val main: Boolean? = null,
    @SerialName("multiple")
    val multiple: Boolean,
)
