@file:JvmName("CallRelayKt")

package life.lifeos.core.calls

/**
 * Whether moving this call to the relay path is worth starting: direct, and
 * connecting, active or interrupted.
 */
val ActiveCall.canMoveToRelay: Boolean
    get() = mediaPath == CallMediaPath.Direct &&
        (phase == ActiveCall.Phase.Connecting ||
            phase is ActiveCall.Phase.Active ||
            phase == ActiveCall.Phase.Interrupted)
