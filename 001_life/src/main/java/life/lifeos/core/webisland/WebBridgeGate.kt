package life.lifeos.core.webisland

/**
 * Decides from the image's manifest whether this shell can offer the bridge.
 */
object WebBridgeGate {

    const val REASON_VERSION = "version"
    const val REASON_CAPABILITIES = "capabilities"

    /**
     * @param required what the manifest declares it needs.
     * @param version  the bridge version this shell supports.
     */
    fun decide(
        minVersion: Int,
        required: List<String>,
        version: Int = 1,
        available: List<String> = WebBridgeMessages.CAPABILITIES,
    ): WebBridgeDecision {
        // Version is checked first, so an old shell reports only version, never the missing
        // capabilities.
        if (minVersion > version) return WebBridgeDecision.Unsupported(REASON_VERSION)
        // Duplicates go and names are sorted: [b, a, b] with nothing available gives [a, b].
        val missing = required.distinct().filterNot(available::contains).sorted()
        return if (missing.isEmpty()) WebBridgeDecision.Supported
        else WebBridgeDecision.Unsupported(REASON_CAPABILITIES, missing)
    }
}
