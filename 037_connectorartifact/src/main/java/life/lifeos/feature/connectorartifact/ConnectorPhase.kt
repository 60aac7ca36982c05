package life.lifeos.feature.connectorartifact

import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.network.ApiError

/** The Connector Artifact's phase. */
public sealed interface ConnectorPhase {
    /** No status yet. */
    public data object Loading : ConnectorPhase

    /** The status the seam returned: Connect / Disconnect and their feedback derive from it. */
    public data class Ready(val view: ConnectorView) : ConnectorPhase

    /** The seam refused with a coded error. */
    public data class Refused(val error: ApiError) : ConnectorPhase

    /** The status could not be read; still actionable as Retry. */
    public data object Failed : ConnectorPhase

    /** A service that has no connector yet. */
    public data object ComingSoon : ConnectorPhase
}
