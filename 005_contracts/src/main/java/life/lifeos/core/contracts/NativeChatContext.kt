/*
 * Serializable snapshot of a native chat's context: its actions, availability, command catalog
 * state and history, tagged with a binding version string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Availability, commands and history are encoded by the custom serializers named on them instead
 * of generated ones, while actions uses its own default serializer.
 */
@Serializable
public data class NativeChatContext(
    @SerialName("actions")
    public val actions: NativeChatContextActions,
    @SerialName("availability")
    @Serializable(with = NativeChatContextAvailabilitySerializer::class)
    public val availability: NativeChatContextAvailability,
    @SerialName("bindingVersion")
    public val bindingVersion: String, 
    @SerialName("commands")
    @Serializable(with = NativeChatCommandCatalogStateSerializer::class)
    public val commands: NativeChatCommandCatalogState,
    @SerialName("history")
    @Serializable(with = NativeChatContextHistorySerializer::class)
    public val history: NativeChatContextHistory,
)
