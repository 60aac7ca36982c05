package life.lifeos.core.featurekit.connectors

/** Where to send the browser for a connect, and its state value. */
public data class ConnectorLaunch(
    public val launchUrl: String,
    public val state: String,
)
