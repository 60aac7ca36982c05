package life.lifeos.core.observability

/** Reports back whether the send it measured was accepted. */
fun interface SendMeasurement {
    /**
     * A fun interface, so a measurement can be written as a lambda, as in SendMeasurement {}.
     */
    fun finished(accepted: Boolean)
}
