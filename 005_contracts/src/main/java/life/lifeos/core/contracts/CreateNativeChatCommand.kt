/*
 * Defines the JSON shape of a native-chat creation command, with wire keys fixed by @SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only text may be left out of input JSON, where it decodes as null; any other missing key makes
 * decoding fail.
 */
@Serializable
public data class CreateNativeChatCommand(
    @SerialName("arguments")
    public val arguments: Map<String, JsonElement>,
    @SerialName("catalogRevision")
    public val catalogRevision: String,
    @SerialName("clientRequestId")
    public val clientRequestId: String,
    @SerialName("commandId")
    public val commandId: String,
    @SerialName("text")
    public val text: String? = null,
)
