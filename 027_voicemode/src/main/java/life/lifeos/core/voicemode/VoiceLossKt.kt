@file:JvmName("VoiceLossKt")

package life.lifeos.core.voicemode

/**
 * Merges two relay results: a `true` from either side wins, then a `false` from either side,
 * otherwise unknown.
 */
internal fun Boolean?.withRelay(next: Boolean?): Boolean? = when {
    // A true from either side wins even against a false, so withRelay(false, true) gives true, and
    // once relay is true it stays true.
    this == true || next == true -> true
    this == false || next == false -> false
    else -> null
}

/**
 * Classifies why the call was lost. On an ICE failure the room's relay-gathering result is
 * first folded into [VoiceModeCenter.relay].
 */
internal suspend fun VoiceModeCenter.loss(background: Boolean = false, ice: Boolean = false): VoiceLoss {
    if (ice) {
        // With no room, the stored relay is left as it is.
        room?.let { relay = relay.withRelay(it.relayGathered()) }
    }
    return VoiceLoss(
        offline = offlineSeen || !networkUp,
        background = background,
        relay = if (ice) relay else null,
    )
}

/** Records a network change; losing the network during an active call marks it as seen offline. */
internal fun VoiceModeCenter.networkChanged(present: Boolean) {
    // Repeated reports of the same state are ignored, so only a real drop can set offlineSeen.
    if (networkUp == present) return
    networkUp = present
    if (!present && mutable.value.isActive) {
        offlineSeen = true
        logger.info("voice_mode_network_lost")
    }
}
