/*
 * Serializable credential request: fields and kind go through custom serializers, while origin and
 * site stay plain strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fixed SerialName keys keep the wire format stable even if properties are renamed.
 */
@Serializable
data class ExecutionCredentialRequest(
    @SerialName("fields")
    val fields: List<@Serializable(with = ExecutionCredentialFieldSerializer::class) ExecutionCredentialField>,
    @SerialName("kind")
    @Serializable(with = ExecutionCredentialKindSerializer::class)
    val kind: ExecutionCredentialKind,
    @SerialName("origin")
    val origin: String,
    @SerialName("site")
    val site: String,
)
