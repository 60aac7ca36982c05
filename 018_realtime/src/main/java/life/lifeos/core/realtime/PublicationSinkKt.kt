/*
 * Gives each call signal type a short label, used when logging dropped call signals.
 */
@file:JvmName("PublicationSinkKt")

package life.lifeos.core.realtime

import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalAccept
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalIce
import life.lifeos.core.contracts.CallSignalInvite
import life.lifeos.core.contracts.CallSignalReject
import life.lifeos.core.contracts.CallSignalRelay
import life.lifeos.core.contracts.CallSignalSdp

/**
 * The `when` has no else branch. Adding a CallSignal subtype requires a new label here before this
 * compiles.
 */
internal fun CallSignal.kindName(): String = when (this) {
    is CallSignalInvite -> "invite"
    is CallSignalAccept -> "accept"
    is CallSignalReject -> "reject"
    is CallSignalEnd -> "end"
    is CallSignalRelay -> "relay"
    is CallSignalSdp -> "sdp"
    is CallSignalIce -> "ice"
    is CallSignal.Unknown -> "unknown"
}
