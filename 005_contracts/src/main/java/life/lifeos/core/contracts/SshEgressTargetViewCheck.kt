package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** A check on an SSH egress target. */
@Serializable
data class SshEgressTargetViewCheck(
    /** When the check completed, if it has completed. */
    @EncodeDefault
    val checkedAt: String? = null,
    /** Diagnostic code of the check. */
    @EncodeDefault
    val code: String? = null,
    val current: Boolean,
    val state: SshEgressTargetViewCheckState,
)
