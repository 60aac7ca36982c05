package life.lifeos.core.featurekit.device

/**
 * Opens a link in the system browser and reports whether it did.
 */
fun interface ExternalBrowser {
    /**
     * The single abstract method lets a lambda or function reference implement it.
     */
    fun open(url: String): Boolean
}
