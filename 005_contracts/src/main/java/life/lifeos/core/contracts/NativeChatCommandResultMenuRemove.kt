/*
 * Result of a menu remove command, carrying the removed name and two revision strings, each
 * serialized under its own field name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class NativeChatCommandResultMenuRemove(
    @SerialName("catalogRevision")
    public val catalogRevision: String,
    @SerialName("mutationRevision")
    public val mutationRevision: String,
    @SerialName("name")
    public val name: String,
) : NativeChatCommandResult
