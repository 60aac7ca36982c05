/*
 * Search result holding found peers and implementing TelegramCommandResult.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes "kind" even when it keeps its "search_peers" default, and hits decode
 * through TolerantListSerializer.
 */
@Serializable
data class TelegramPeerSearch(
    @SerialName("hits") @Serializable(with = TolerantListSerializer::class) val hits: List<TelegramPeerHit>,
    @SerialName("kind") @EncodeDefault val kind: String = "search_peers",
) : TelegramCommandResult
