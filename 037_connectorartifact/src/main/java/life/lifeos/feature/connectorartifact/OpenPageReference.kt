package life.lifeos.feature.connectorartifact

/** Drives `ConnectorModel.openPage`. */
internal class OpenPageReference(model: ConnectorModel) :
    () -> Unit by (model::openPage)
