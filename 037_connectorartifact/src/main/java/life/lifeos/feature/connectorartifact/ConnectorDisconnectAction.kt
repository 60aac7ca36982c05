/*
 * Wraps a runner as a no-argument suspend function that callers invoke to end its model's
 * connection.
 */
package life.lifeos.feature.connectorartifact

/** Disconnects the runner's model. */
internal class ConnectorDisconnectAction(private val runner: ConnectorRunner) : suspend () -> Unit {
    override suspend fun invoke() {
        runner.model.disconnect()
    }
}
