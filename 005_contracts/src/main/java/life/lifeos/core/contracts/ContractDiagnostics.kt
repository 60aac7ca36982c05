package life.lifeos.core.contracts

/**
 * Observability seam for canonical contract degradation.
 *
 * The default implementation is a no-op; the owner replaces [onDegraded]
 * to receive the events.
 */
object ContractDiagnostics {
    /**
     * Invoked on degradation. Args: (subject, relayScheme, endpointCapability).
     */
    @Volatile
    var onDegraded: (subject: String, relayScheme: String, endpointCapability: String) -> Unit =
        { _, _, _ -> }
}
