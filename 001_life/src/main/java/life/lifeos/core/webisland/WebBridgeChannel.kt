package life.lifeos.core.webisland

/**
 * Native channels the bridge offers, with the names used on the wire.
 */
enum class WebBridgeChannel(val wireName: String) {
    Camera("camera"),
    Geo("geo"),
    Push("push");

    companion object {
        /**
         * Exact, case-sensitive match; null or an unknown name gives null.
         */
        fun of(value: String?): WebBridgeChannel? = entries.firstOrNull { it.wireName == value }
    }
}
