package life.lifeos.feature.connectorartifact

/**
 * What a connect card is doing about the account behind it.
 */
enum class ConnectorRun { SignIn, Disconnect }
