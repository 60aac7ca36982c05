package life.lifeos.core.featurekit.imports

/** How a finished import is delivered. */
sealed interface ImportDelivery {
    data object Composer : ImportDelivery

    /**
     * Send carries a title; Composer carries nothing.
     */
    data class Send(val title: String) : ImportDelivery
}
