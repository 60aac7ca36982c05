package life.lifeos.core.featurekit.connectors

import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper

/**
 * Grouped injected collaborators for [ConnectorBrowser].
 */
public class ConnectorBrowserParts(
    /** The app's own origin. */
    public val origin: String,
    public val sleeper: Sleeper,
    public val logger: Logger,
    public val attempts: ConnectorAttempts = ConnectorAttempts.Random,
)
