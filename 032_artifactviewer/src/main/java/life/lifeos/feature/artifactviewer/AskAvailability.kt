package life.lifeos.feature.artifactviewer

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo

/**
 * Whether the viewer may offer its "ask the agent" composer at all. The opened room's
 * verdict wins when it is known; otherwise the listed room's verdict is used.
 */
internal object AskAvailability {
    /**
     * An opened room reporting false overrides a listed room reporting true. With neither known,
     * the result is false.
     */
    fun hasAgent(
        opened: RoomInfo?,
        listed: RoomEntry?,
    ): Boolean = (opened?.hasAgent ?: listed?.hasAgent) == true
}
