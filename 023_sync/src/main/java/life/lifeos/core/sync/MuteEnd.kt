package life.lifeos.core.sync

import java.time.Instant

/** The end of a mute. */
sealed interface MuteEnd {
    /** Muted with no end. */
    data object Forever : MuteEnd

    /** Muted until [instant]. */
    data class At(val instant: Instant) : MuteEnd
}
