/*
 * Holds one call record that kotlinx.serialization reads from and writes to JSON, with each
 * property under a key of the same name. Direction, end reason and state are converted by their
 * own serializers, and the other types use their generated ones.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * callId, direction, peer, state and video have no defaults, so decoding fails when any is
 * missing, while every nullable field defaults to null and may be absent.
 */
@Serializable
data class TelegramCall(
    @SerialName("callId")
    val callId: String,
    @SerialName("customParameters")
    val customParameters: String? = null,
    @SerialName("direction")
    @Serializable(with = TelegramCallDirectionSerializer::class)
    val direction: TelegramCallDirection,
    @SerialName("endReason")
    @Serializable(with = TelegramCallEndReasonSerializer::class)
    val endReason: TelegramCallEndReason? = null,
    @SerialName("gA")
    val gA: String? = null,
    @SerialName("gAHash")
    val gAHash: String? = null,
    @SerialName("gB")
    val gB: String? = null,
    @SerialName("keyFingerprint")
    val keyFingerprint: String? = null,
    @SerialName("p2pAllowed")
    val p2pAllowed: Boolean? = null,
    @SerialName("peer")
    val peer: String,
    @SerialName("protocol")
    val protocol: TelegramCallProtocol? = null,
    @SerialName("servers")
    val servers: List<TelegramCallServer>? = null,
    @SerialName("startedAt")
    val startedAt: String? = null,
    @SerialName("state")
    @Serializable(with = TelegramCallStateSerializer::class)
    val state: TelegramCallState,
    @SerialName("video")
    val video: Boolean,
)
