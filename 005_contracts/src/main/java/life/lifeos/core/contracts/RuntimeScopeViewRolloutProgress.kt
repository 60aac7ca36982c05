/*
 * Serializable record of four optional strings describing rollout progress, each defaulting to
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeViewRolloutProgress(
    @EncodeDefault val appliedConfig: String? = null,
    @EncodeDefault val desiredConfig: String? = null,
    @EncodeDefault val startedAt: String? = null,
    @EncodeDefault val targetConfig: String? = null,
)
