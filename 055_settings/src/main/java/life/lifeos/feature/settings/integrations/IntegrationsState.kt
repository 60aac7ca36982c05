package life.lifeos.feature.settings.integrations

import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.network.ApiError

/**
 * Everything the page renders, in one place. [integrations] is null until
 * the first successful read — distinct from a successful READ of an EMPTY
 * list.
 */
public data class IntegrationsState(
    val integrations: List<HermesIntegration>? = null,
    val loadFailure: ApiError? = null,
    /** True while a mutation round-trip is in flight. */
    val busy: Boolean = false,
    val failure: ApiError? = null,
)
