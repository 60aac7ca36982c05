package life.lifeos.feature.roomlist.list

import life.lifeos.core.featurekit.connection.ConnectionPhase
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The screen-owned header status line. A transport status replaces the screen fallback;
 * otherwise the caller's [refreshing] flag decides whether the refreshing line appears at all.
 */
object HeaderStatus {
    /**
     * A transport status always wins, even while refreshing. Without one, the result is null
     * unless refreshing is true.
     */
    fun of(phase: ConnectionPhase, refreshing: Boolean): StringKey? =
        phase.statusKey ?: StringKeys.nativeRoomListRefreshing_vPcT2i0.takeIf { refreshing }
}
