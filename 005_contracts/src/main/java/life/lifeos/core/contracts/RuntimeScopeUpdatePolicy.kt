/*
 * Serializable record pairing a scope's effective runtime update policy with its override,
 * sources, revisions and optional active episode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only activeEpisode has a default, so decoding tolerates its absence; all other properties must
 * be present.
 */
@Serializable
data class RuntimeScopeUpdatePolicy(
    val activeEpisode: RuntimeUpdatePolicyEpisode? = null,
    val effective: RuntimeUpdatePolicy,
    val globalRevision: String,
    val override: RuntimeScopeUpdatePolicyOverride,
    val revision: String,
    val sources: RuntimeScopeUpdatePolicySources,
)
