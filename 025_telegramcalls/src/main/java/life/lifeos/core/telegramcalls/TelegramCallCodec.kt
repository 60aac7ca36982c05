package life.lifeos.core.telegramcalls

import java.util.Base64

import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDhConfig
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallEndReason
import life.lifeos.core.contracts.TelegramCallServer

/** Size of the random seed used in the key exchange. */
internal const val DH_RANDOM_BYTES = 256

/** Encodes with the standard base64 alphabet. */
internal fun ByteArray.toBase64(): String = Base64.getEncoder().encodeToString(this)

/**
 * The standard decoder accepts only the standard alphabet with no line breaks, and throws
 * IllegalArgumentException on malformed input.
 */
internal fun String.fromBase64(): ByteArray = Base64.getDecoder().decode(this)

/** Assemble the arithmetic engine's parameters from the server's config and a fresh seed. */
internal fun TelegramCallDhConfig.parameters(random: ByteArray): DhParameters =
    DhParameters(g = g.toInt(), p = p.fromBase64(), random = random)

internal fun TelegramCallServer.relay(): RelayServer =
    RelayServer(
        id = id.toLong(),
        ip = ip,
        ipv6 = ipv6,
        port = port.toInt(),
        username = username,
        password = password,
        peerTag = peerTag?.fromBase64(),
        turn = turn,
        stun = stun,
        tcp = tcp,
    )

/**
 * A call with no server list yields an empty list rather than null.
 */
internal fun TelegramCall.relays(): List<RelayServer> = servers.orEmpty().map { it.relay() }

/**
 * What a server-declared end means, in the account's direction.
 *
 * `declined` and `missed` describe opposite facts depending on who started the call; an unknown
 * or absent reason counts as a hangup.
 */
internal fun TelegramCallEndReason?.toEnd(direction: TelegramCallDirection): TelegramCallEnd = when (this) {
    TelegramCallEndReason.Hangup -> TelegramCallEnd.Hangup
    // On an incoming call, the other session declined it, not the caller, so it reads as handled
    // elsewhere.
    TelegramCallEndReason.Declined ->
        if (direction == TelegramCallDirection.Incoming) TelegramCallEnd.HandledElsewhere
        else TelegramCallEnd.Declined
    TelegramCallEndReason.Busy -> TelegramCallEnd.Busy
    // An incoming call that rang out is told apart from our outgoing call going unanswered.
    TelegramCallEndReason.Missed ->
        if (direction == TelegramCallDirection.Incoming) TelegramCallEnd.MissedIncoming
        else TelegramCallEnd.Missed
    TelegramCallEndReason.Disconnect -> TelegramCallEnd.Disconnected
    // Failed carries the refusal to show the account.
    TelegramCallEndReason.Failed -> TelegramCallEnd.Failed(TelegramCallRefusals.ended())
    // `unknown` and an absent reason are filed as a clean end rather than an error.
    null, is TelegramCallEndReason.Unknown -> TelegramCallEnd.Hangup
}
