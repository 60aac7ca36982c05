package life.lifeos.core.telegramcalls

/** Route parameters for the call media. */
class MediaRoute(
    val servers: List<RelayServer>,
    val versions: List<String>,
    val p2pAllowed: Boolean,
    val customParameters: String?
)
