package life.lifeos.core.featurekit.consent

/** What the server holds for this user: the grant, and the wording the UI should show next to it. */
data class AiConsentRemote(
    val record: AiConsentRecord,
    val text: String?,
)
