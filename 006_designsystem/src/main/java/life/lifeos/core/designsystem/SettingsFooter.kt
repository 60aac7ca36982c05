package life.lifeos.core.designsystem

/**
 * The settings-card foot: a callout that proposes, applies, and undoes.
 */
sealed interface SettingsFooter {
  /**
   * Null pending means neither apply nor decline is resolving.
   */
  class Proposal(
    val apply: () -> Unit,
    val decline: () -> Unit,
    /** The decision being resolved, if one was tapped. */
    val pending: SettingsDecision? = null,
  ) : SettingsFooter

  /**
   * Without undo, an applied change offers no way back.
   */
  class Applied(
    val undo: (() -> Unit)? = null,
    val pending: Boolean = false,
  ) : SettingsFooter

  /** Plain text passes through. */
  class Settled(val text: String) : SettingsFooter

  data object None : SettingsFooter
}
