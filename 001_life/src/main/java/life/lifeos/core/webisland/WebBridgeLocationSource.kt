package life.lifeos.core.webisland

/**
 * The current location for a guest page.
 */
interface WebBridgeLocationSource {
    /**
     * Can return null as well as an outcome; callers must handle both.
     */
    suspend fun current(): WebBridgeOutcome?
}
