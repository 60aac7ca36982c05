package life.lifeos.core.webisland

/** Opens the camera or, with [gallery], the picker, and reports the result through onResult. */
fun interface WebBridgeCameraHost {
    /**
     * The outcome arrives later through onResult, not through the returned Boolean.
     */
    fun capture(gallery: Boolean, onResult: (WebBridgeOutcome) -> Unit): Boolean
}
