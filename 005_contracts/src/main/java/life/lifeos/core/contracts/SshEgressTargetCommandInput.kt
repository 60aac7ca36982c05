package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Command input for an SSH egress target, carrying the client request id and the expected revision. */
@Serializable
public data class SshEgressTargetCommandInput(
    val clientRequestId: String,
    val expectedRevision: String,
)
