/*
 * Holds what a connector reports when it completes, with explicit serial names. accountId and
 * reason default to null, so they may be absent, while result is required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Completion payload of a connector: the full [ConnectorResult] plus the
 * optional account id and completion reason.
 */
@Serializable
public data class ConnectorCompletion(
    @SerialName("accountId")
    val accountId: String? = null,
    @SerialName("reason")
    val reason: ConnectorCompletionReason? = null,
    @SerialName("result")
    val result: ConnectorResult,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ConnectorCompletion &&
            accountId == other.accountId &&
            reason == other.reason &&
            result == other.result
    }

    override fun hashCode(): Int {
        // Folds the same three fields that equals compares, in declaration order with multiplier
        // 31, counting null as 0.
        var hash = accountId?.hashCode() ?: 0
        hash = 31 * hash + (reason?.hashCode() ?: 0)
        hash = 31 * hash + result.hashCode()
        return hash
    }
}
