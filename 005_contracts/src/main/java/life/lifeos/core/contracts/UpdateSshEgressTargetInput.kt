/*
 * Defines the JSON payload, serialized with kotlinx, for changing an SSH egress target, with each
 * key bound by SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientRequestId and expectedRevision have no default, so decoding fails without them;
 * omitted keys become null, and port takes any JSON number as a Double.
 */
@Serializable
data class UpdateSshEgressTargetInput(
    @SerialName("alias")
    val alias: String? = null,
    @SerialName("auth")
    val auth: SshEgressAuthInput? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: String,
    @SerialName("host")
    val host: String? = null,
    @SerialName("port")
    val port: Double? = null,
    @SerialName("remoteUser")
    val remoteUser: String? = null,
)
