package life.lifeos.feature.connectorartifact

/** Visual verdict tone. */
enum class ConnectorTone { Online, Warning, Neutral, Muted }
