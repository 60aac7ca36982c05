package life.lifeos.core.livekitmedia

import livekit.proto.IceServer
import livekit.proto.IceTransportType
import livekit.proto.RtcConfig

/**
 * Переводит [EntryIce] в [RtcConfig] для LiveKit FFI.
 */
object FfiRtc {
    /**
     * `null`, если [ice] не задан. При `relayOnly` разрешается только relay-транспорт.
     */
    fun of(ice: EntryIce?): RtcConfig? =
        ice?.let {
            // A null transport type leaves it unset. Servers map one to one, so an empty list
            // gives an empty iceServers.
            RtcConfig(
                iceTransportType =
                    if (ice.relayOnly) IceTransportType.TRANSPORT_RELAY else null,
                iceServers =
                    ice.servers.map { entry ->
                        IceServer(entry.urls, entry.username, entry.credential)
                    },
            )
        }
}
