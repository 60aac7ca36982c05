/*
 * Ready state of the catalog, holding its command list and revision under the "commands" and
 * "revision" keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeChatCommandCatalogStateReady(
    @SerialName("commands")
    val commands: List<NativeChatCommandDescriptor>,
    @SerialName("revision")
    val revision: String,
) : NativeChatCommandCatalogState
