package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// MCP server catalog entry. `headerNames`/`envNames` carry only key names;
// header/env values are never represented in this type.
@Serializable
data class OwnMcpServer(
    @SerialName("agents")
    val agents: List<String>,
    @SerialName("args")
    val args: List<String>,
    @SerialName("auth")
    @Serializable(with = OwnMcpAuthSerializer::class)
    val auth: OwnMcpAuth,
    @SerialName("authorized")
    val authorized: Boolean,
    @SerialName("command")
    @EncodeDefault
    val command: String? = null,
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("envNames")
    val envNames: List<String>,
    @SerialName("headerNames")
    val headerNames: List<String>,
    @SerialName("reason")
    val reason: String? = null,
    @SerialName("refused")
    val refused: Boolean,
    @SerialName("slug")
    val slug: String,
    @SerialName("state")
    @Serializable(with = OwnMcpStateSerializer::class)
    val state: OwnMcpState,
    @SerialName("tools")
    @EncodeDefault
    val tools: Long? = null,
    @SerialName("transport")
    @Serializable(with = OwnMcpTransportSerializer::class)
    val transport: OwnMcpTransport,
    @SerialName("url")
    @EncodeDefault
    val url: String? = null,
)
