package life.lifeos.core.featurekit.transfers

/** Receives a summary whenever the transfer set changes. */
fun interface TransferKeeper {
    /** `null` when no transfer remains in flight. */
    fun hold(summary: TransferSummary?)
}
