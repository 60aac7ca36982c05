package life.lifeos.core.webisland

/** Whether to offer the bridge at all. */
sealed interface WebBridgeDecision {
    /**
     * Carries no data; in Unsupported, missing stays empty unless the reason is capabilities.
     */
    data object Supported : WebBridgeDecision

    /**
     * The image needs a newer version than this shell supports, or asks for capabilities
     * this shell does not have, listed in [missing].
     */
    data class Unsupported(
        val reason: String,
        val missing: List<String> = emptyList(),
    ) : WebBridgeDecision
}
