package life.lifeos.feature.connectorartifact

/**
 * What a connect card is doing about the account behind it.
 */
internal enum class ConnectorRun { SignIn, Disconnect }
