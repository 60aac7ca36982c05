/*
 * Declares the engine for one call. Two listeners receive the outgoing signaling bytes and the
 * connection states. The other methods create a P2P call, run the DH key exchange, connect to a
 * media route, set the media source, relay signaling and toggle mute. The engine is AutoCloseable.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import life.lifeos.core.telegramcalls.CallKey
import life.lifeos.core.telegramcalls.DhParameters
import life.lifeos.core.telegramcalls.MediaRoute

interface NtgEngine : AutoCloseable {
    fun onSignaling(listener: (ByteArray) -> Unit)

    fun onConnection(listener: (NtgConnection) -> Unit)

    fun createP2pCall()

    fun initExchange(
        dh: DhParameters,
        gaHash: ByteArray?,
    ): ByteArray

    fun exchangeKeys(
        key: ByteArray,
        fingerprint: Long,
    ): CallKey

    fun connectP2p(route: MediaRoute)

    fun setSource(
        mode: NtgStreamMode,
        input: String,
    )

    fun sendSignaling(data: ByteArray)

    fun setMuted(muted: Boolean)
}
