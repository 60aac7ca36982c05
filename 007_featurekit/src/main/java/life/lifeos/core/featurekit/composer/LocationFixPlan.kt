package life.lifeos.core.featurekit.composer

/**
 * Which provider a one-shot capture asks for: the first enabled one in [order]. GPS is only
 * chosen with a precise grant or from [SYSTEM_COARSENS_SDK] on.
 */
object LocationFixPlan {
    const val FUSED = "fused"
    const val NETWORK = "network"
    const val GPS = "gps"

    const val SYSTEM_COARSENS_SDK = 31

    /**
     * Null when no provider in order is enabled; other provider names never match.
     */
    fun provider(enabled: Collection<String>, precise: Boolean, sdk: Int): String? =
        order.firstOrNull { it in enabled && (it != GPS || precise || sdk >= SYSTEM_COARSENS_SDK) }

    /**
     * E.g. an approximate grant gives false on sdk 30 and true on 31.
     */
    fun highAccuracy(precise: Boolean, sdk: Int): Boolean = precise || sdk >= SYSTEM_COARSENS_SDK

    private val order = listOf(FUSED, NETWORK, GPS)
}
