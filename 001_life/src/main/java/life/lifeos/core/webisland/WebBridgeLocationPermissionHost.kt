package life.lifeos.core.webisland

/** Asks for the location permission and reports whether it was granted. */
fun interface WebBridgeLocationPermissionHost {
    /**
     * The grant arrives through onResult, separate from the returned Boolean.
     */
    fun request(onResult: (granted: Boolean) -> Unit): Boolean
}
