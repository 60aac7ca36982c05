/*
 * Holds the serialized settings for an own MCP server; transport is the only required field, and
 * every other field becomes null when it is missing from the input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Auth and transport use their own named serializers instead of the generated defaults.
 */
@Serializable
data class PutOwnMcpServer(
    @SerialName("args")
    val args: List<String>? = null,
    @SerialName("auth")
    @Serializable(with = PutOwnMcpServerAuthSerializer::class)
    val auth: PutOwnMcpServerAuth? = null,
    @SerialName("command")
    val command: String? = null,
    @SerialName("env")
    val env: Map<String, String>? = null,
    @SerialName("headers")
    val headers: Map<String, String>? = null,
    @SerialName("transport")
    @Serializable(with = OwnMcpTransportSerializer::class)
    val transport: OwnMcpTransport,
    @SerialName("url")
    val url: String? = null
)
