package life.lifeos.feature.settings.hermes

import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.network.ApiError

/**
 * `feature:settings` — the operator's Hermes instances. [links] is the list of attached instances.
 * [supported] tells whether the server can serve that list. [setup] is the freshly-minted
 * connection code and the `hermes` commands to run. [codeAlreadyIssued] records whether the attach
 * wizard has already minted its code. [cleanupPending] is the instances whose detachment still
 * needs a cleanup.
 */
data class HermesState(
    val links: List<HermesLink> = emptyList(),
    val loading: Boolean = true,
    val supported: Boolean = false,
    val busy: Boolean = false,
    val failure: ApiError? = null,
    /** Whether the outcome of the most recent failed request on the server is not certain. */
    val uncertain: Boolean = false,
    val setup: HermesSetup? = null,
    val peerToken: String = "",
    val codeAlreadyIssued: Boolean = false,
    val cleanupPending: Set<String> = emptySet(),
)
