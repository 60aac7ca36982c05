package life.lifeos.feature.connectorartifact

/** Connects the runner's model through the runner's browser. */
internal class ConnectorConnectAction(private val runner: ConnectorRunner) : suspend () -> Unit {
    override suspend fun invoke() {
        // Reads both the model and the browser from the runner at each press.
        runner.model.connect(runner.browser)
    }
}
