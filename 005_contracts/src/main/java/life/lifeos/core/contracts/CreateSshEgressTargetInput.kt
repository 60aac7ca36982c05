/*
 * Serializable input for creating an SSH egress target, with each property tied to a same-named
 * JSON key and auth decoded by a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only port may be omitted, which gives null; being a Double, a JSON port of 22 decodes as 22.0.
 */
@Serializable
data class CreateSshEgressTargetInput(
    @SerialName("alias")
    val alias: String,
    @SerialName("auth")
    @Serializable(with = SshEgressAuthInputSerializer::class)
    val auth: SshEgressAuthInput,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("host")
    val host: String,
    @SerialName("port")
    val port: Double? = null,
    @SerialName("remoteUser")
    val remoteUser: String,
)
