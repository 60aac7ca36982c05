package life.lifeos.core.featurekit.telegramgroups

/** What a binding's status row shows. */
data class BindingStatus(
    val title: String,
    val sub: String?,
    val error: Boolean,
)
