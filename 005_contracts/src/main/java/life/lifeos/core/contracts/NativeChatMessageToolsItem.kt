/*
 * Serializable record of one tool entry on a chat message.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class NativeChatMessageToolsItem(
    public val id: String,
    public val name: String,
    @EncodeDefault
    public val status: String = "recorded",
)
