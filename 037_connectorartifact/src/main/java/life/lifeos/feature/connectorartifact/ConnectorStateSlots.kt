package life.lifeos.feature.connectorartifact

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ConnectingMarker

/// Shared composable content showing the connecting marker.
object ConnectorStateSlots {
    /**
     * One lambda instance shared by every caller, so each use gets the same reference.
     */
    internal val connecting: @Composable () -> Unit = { ConnectingMarker() }
}
