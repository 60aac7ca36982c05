package life.lifeos.feature.settings.secrets

/** The rule fields plus the callback that receives the changed draft. */
internal class RuleFields(
  val labelId: String,
  val enabled: Boolean,
  val envSupported: Boolean,
  val onChange: (OwnerSecretRuleDraft) -> Unit,
)
