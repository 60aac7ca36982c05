/*
 * Serializable catalog of chat command descriptors with a revision string; neither field has a
 * default, so decoding needs both keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class NativeChatCommandCatalog(
    @SerialName("commands") val commands: List<NativeChatCommandDescriptor>,
    @SerialName("revision") val revision: String
)
