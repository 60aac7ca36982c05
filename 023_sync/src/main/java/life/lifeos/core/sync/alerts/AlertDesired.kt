package life.lifeos.core.sync.alerts

/** Desired presentation of an alert. */
internal data class AlertDesired(
    val tone: AlertLevel,
    val text: String,
    val actionTitle: String?,
    val lifetime: AlertLifetime,
)
