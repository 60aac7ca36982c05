package life.lifeos.feature.connectorartifact

/** Drives `ConnectorModel.load` from a render-only button. */
internal class ConnectorLoadAction(private val runner: ConnectorRunner) : suspend () -> Unit {
    override suspend fun invoke() {
        // Reads runner.model at each press and suspends until load returns.
        runner.model.load()
    }
}
