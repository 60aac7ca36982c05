package life.lifeos.core.featurekit

import java.time.Instant

import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.sync.MuteEnd
import life.lifeos.core.sync.PinOrder
import life.lifeos.core.sync.RoomViewerState

/** The room-preference menu: pin state plus mute end. */
internal data class RoomPreferenceMenu(
    /** Non-null when this room may be pinned. */
    val pinned: Boolean?,
    val muteEnd: MuteEnd?,
) {
    companion object {
        /** null ⇒ preferences do not apply (Saved Messages). */
        fun of(
            purpose: RoomInfoPurpose,
            state: RoomViewerState,
            now: Instant,
            fixedPin: Boolean = false,
        ): RoomPreferenceMenu? {
            // Saved Messages gets no menu at all, so its pin and mute state are never read.
            if (purpose == RoomInfoPurpose.Saved) return null
            // Pin stays null, hiding the pin control, when the purpose is not pinnable or the pin
            // is fixed.
            return RoomPreferenceMenu(
                pinned = state.pinned.takeIf { PinOrder.pinnable(purpose) && !fixedPin },
                muteEnd = state.muteEnd(now),
            )
        }
    }
}
