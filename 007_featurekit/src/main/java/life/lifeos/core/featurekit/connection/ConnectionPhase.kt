package life.lifeos.core.featurekit.connection

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * What a screen, and through it the user, sees about the connection. This is a projection of
 * [ConnectionSignals] rather than a hand-reconciled enum, so consumers do not re-derive it.
 */
public enum class ConnectionPhase {
    /** Nothing to report. Content is shown as-is and no status line is drawn. */
    Online,

    /** The device has no usable network path. */
    WaitingForNetwork,

    /**
     * The path seems to exist, but connectivity is not confirmed, or a known side (the entry, or a
     * pushed channel) is unreachable while the path itself looks fine.
     */
    Connecting,
    ;

    /** The status line's copy. Null when online: a healthy client says nothing. */
    public val statusKey: StringKey?
        get() = when (this) {
            // There is no else branch, so adding a phase fails to compile here until it is given
            // its copy or null.
            WaitingForNetwork -> StringKeys.shellRealtimeWaiting
            Connecting -> StringKeys.shellRealtimeConnecting
            // This null is what makes connectionSubtitle use its fallback and announcingStatus
            // leave the modifier unchanged.
            Online -> null
        }
}
