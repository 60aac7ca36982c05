/*
 * Serializable record pairing a stage name with its start time, both stored as plain strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeUpdatePolicyEpisodeProgressItem(val stage: String, val startedAt: String)
