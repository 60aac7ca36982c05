package life.lifeos.feature.connectorartifact

import life.lifeos.core.featurekit.device.ExternalBrowser

/**
 * Holds what a connect flow needs to run for a card.
 */
class ConnectorRunner(
    val model: ConnectorModel,
    val services: ConnectorServices,
    val browser: ExternalBrowser,
    /** The title for the connect flow, if known. */
    val connectTitle: String? = null,
)
