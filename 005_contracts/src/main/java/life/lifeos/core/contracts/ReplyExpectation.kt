package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Reply expectation carried by an entry. */
@Serializable
data class ReplyExpectation(
    val pendingCount: Long,
    val rulesVersion: String,
    val source: ReplyExpectationSource? = null,
    val state: ReplyExpectationState,
)
