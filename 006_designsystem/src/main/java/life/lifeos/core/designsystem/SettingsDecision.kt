package life.lifeos.core.designsystem

/** Which decision is resolving, for the button that made it. */
enum class SettingsDecision {
  /**
   * A Proposal's pending value names whichever of these is resolving.
   */
  Apply,
  Decline,
}
