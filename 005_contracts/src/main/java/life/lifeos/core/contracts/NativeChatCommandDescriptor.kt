/*
 * Describes one native chat command as a serializable record: its id, title, argument map, session
 * requirement and optional menu. Its availability, effect, observation and quota fields are each
 * encoded by their own named custom serializer, and every property maps to a JSON key through
 * SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes activeTurn appear in output even when left at its default. A null menu is
 * dropped unless the Json instance encodes defaults.
 */
@Serializable
data class NativeChatCommandDescriptor(
    @SerialName("activeTurn") @EncodeDefault val activeTurn: String = "serialize",
    @SerialName("arguments") val arguments: Map<String, NativeChatCommandDescriptorArgumentsValue>,
    @SerialName("availability")
    @Serializable(with = NativeChatCommandDescriptorAvailabilitySerializer::class)
    val availability: NativeChatCommandDescriptorAvailability,
    @SerialName("effect")
    @Serializable(with = NativeChatCommandEffectSerializer::class)
    val effect: NativeChatCommandEffect,
    @SerialName("id") val id: String,
    @SerialName("menu") val menu: String? = null,
    @SerialName("observation")
    @Serializable(with = NativeChatCommandDescriptorObservationSerializer::class)
    val observation: NativeChatCommandDescriptorObservation,
    @SerialName("quota")
    @Serializable(with = NativeChatCommandDescriptorQuotaSerializer::class)
    val quota: NativeChatCommandDescriptorQuota,
    @SerialName("requiresSession") val requiresSession: Boolean,
    @SerialName("title") val title: String,
)
