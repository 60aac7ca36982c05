package life.lifeos.feature.settings.hermes

import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.HermesLinkToken

/**
 * Builders for a native Hermes install: the `a2a_agents` config entry pointing at the server's
 * A2A endpoint, and the `env` line carrying its bearer token, which never goes into the config.
 */
internal object HermesNativeConfig {
    /**
     * The token entry is a literal ${LIFEOS_LINK_TOKEN} reference, so the secret itself only ever
     * appears in the env line.
     */
    fun yaml(issued: HermesLinkToken): String =
        listOf(
            "a2a_agents:",
            "  lifeos:",
            // JSON string form keeps the URL quoted and escaped for YAML
            "    url: ${JsonPrimitive(issued.a2aUrl)}",
            "    auth:",
            "      type: bearer",
            "      token: \${LIFEOS_LINK_TOKEN}",
            "    timeout: 65",
        ).joinToString("\n")

    /**
     * The variable name must match the reference written by yaml().
     */
    fun environment(issued: HermesLinkToken): String = "LIFEOS_LINK_TOKEN=${issued.token}"
}
