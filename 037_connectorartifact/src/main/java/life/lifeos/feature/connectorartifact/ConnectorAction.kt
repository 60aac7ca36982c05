package life.lifeos.feature.connectorartifact

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/// Actions the footer can show.
enum class ConnectorAction(
    /// Key of the action's title.
    val titleKey: StringKey,
    val testId: String,
    /// The authorization flow this action runs, or null when it runs none.
    val run: ConnectorRun?,
) {
    Retry(StringKeys.commonRetry, "connector-retry", null),
    Connect(StringKeys.conversationArtifactsConnectorConnect, "connector-connect", ConnectorRun.SignIn),
    Reconnect(StringKeys.conversationArtifactsConnectorReconnect, "connector-reconnect", ConnectorRun.SignIn),
    Disconnect(StringKeys.conversationArtifactsConnectorDisconnect, "connector-disconnect", ConnectorRun.Disconnect),
    /**
     * Shares Connect's title but runs no flow, so only its test id tells the two apart.
     */
    ComingSoon(StringKeys.conversationArtifactsConnectorConnect, "connector-soon", null),
    ;

    /// Whether this action starts a connection.
    val connects: Boolean get() = this == Connect || this == ComingSoon

    /// Whether this action takes the primary slot.
    val primary: Boolean get() = run == ConnectorRun.SignIn || this == ComingSoon
}
