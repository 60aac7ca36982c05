package life.lifeos.feature.conversation.onboarding

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.strings.StringKeys

/**
 * First-run connector onboarding.
 *
 * The catalog's `onboarding` block declares, per connector, a scope set and an `order`;
 * this type turns that declaration into one decision: which connector's consent step
 * should open next, or whether there is nothing left to open.
 */
sealed interface GoogleOnboarding {
    /** Show this connector's consent step. */
    data class Step(val step: GoogleStep) : GoogleOnboarding

    /** Nothing can be connected right now, but something is unavailable. */
    data object Later : GoogleOnboarding

    /** Every offered connector is settled. */
    data object Done : GoogleOnboarding

    companion object {
        const val OWNER_ONLY = "connector_owner_required"

        const val CATALOG_MALFORMED = "connector_catalog_malformed"

        // States in which a connector still needs its consent step.
        private val PENDING = setOf(ConnectorState.NotConnected, ConnectorState.NeedsAttention)

        /**
         * The step to open next, in the order the catalog declares it, with the service id
         * breaking ties.
         *
         * Connectors without an onboarding block, not offered, with an `Unknown` scope set,
         * or skipped by the user are left out. When none of the rest is pending, the answer
         * is [Later] if any of them is unavailable, otherwise [Done].
         */
        fun of(
            connectors: List<ConnectorCatalogEntry>,
            skipped: Set<String>,
        ): GoogleOnboarding {
            // Ties on `order` fall back to the service id, so the chosen step does not depend on
            // the catalog's list order. With orders 1, 1 and 2 and ids "b", "a", "c", "a" comes
            // first.
            val orderedSteps = connectors
                .mapNotNull { connector -> connector.onboarding?.let { connector to it } }
                .filter { (connector, onboarding) ->
                    connector.offered &&
                        onboarding.scopeSet !is ConnectorScopeSet.Unknown &&
                        connector.serviceId !in skipped
                }
                .sortedWith(compareBy({ it.second.order }, { it.first.serviceId }))

            // Only the earliest pending step is returned. Later pending ones wait until this one
            // leaves PENDING or is skipped.
            val pending = orderedSteps.firstOrNull { (connector, _) ->
                connector.state in PENDING
            }
            if (pending != null) {
                // The connected check runs over the full catalog, not just the filtered steps, so
                // a connected connector that is not offered or has an Unknown scope set still
                // makes this not a first run.
                val (connector, onboarding) = pending
                // First step only when nothing was skipped and no onboarded connector is
                // connected yet.
                val firstRun = skipped.isEmpty() && connectors.none { entry ->
                    entry.onboarding != null &&
                        entry.state == ConnectorState.Connected
                }
                return Step(
                    GoogleStep(
                        connector.serviceId,
                        onboarding.scopeSet,
                        firstRun,
                    ),
                )
            }
            // Unavailable is checked only among the filtered steps, so a skipped or unoffered
            // unavailable connector still gives Done. An empty catalog also gives Done.
            val nothingToConnect = orderedSteps.none { (connector, _) ->
                connector.state == ConnectorState.Unavailable
            }
            return if (nothingToConnect) Done else Later
        }

        /** Whether returning from a consent surface with this result calls for re-reading the catalog. */
        fun rereadsCatalog(result: ConnectorResult): Boolean =
            result == ConnectorResult.Connected ||
                result == ConnectorResult.Uncertain ||
                result is ConnectorResult.Unknown

        /** Whether a result offers to skip rather than to reconnect: only `Denied` does. */
        fun offersSkip(result: ConnectorResult?): Boolean =
            result == ConnectorResult.Denied

        /** The string key for the sentence shown on return with this result. */
        fun returnKey(result: ConnectorResult) =
            when (result) {
                ConnectorResult.Denied -> StringKeys.conversationArtifactsConnectorReturnDenied
                ConnectorResult.Expired -> StringKeys.conversationArtifactsConnectorReturnExpired
                ConnectorResult.Connected -> StringKeys.conversationArtifactsConnectorReturnConnected
                // Uncertain and every Unknown result share one sentence. With no else branch, this
                // when must name every result to compile.
                ConnectorResult.Uncertain,
                is ConnectorResult.Unknown,
                -> StringKeys.conversationArtifactsConnectorReturnUncertain
                ConnectorResult.Failed -> StringKeys.conversationArtifactsConnectorReturnFailed
            }
    }
}
