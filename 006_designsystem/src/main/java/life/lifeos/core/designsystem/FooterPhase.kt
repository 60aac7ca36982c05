/*
 * Idle when no decision is pending, Busy when the pending one equals own, and Waiting when another
 * one is pending.
 */
package life.lifeos.core.designsystem

internal enum class FooterPhase {
  Idle, Busy, Waiting;

  companion object {
    fun of(pending: SettingsDecision?, own: SettingsDecision): FooterPhase = when (pending) {
      null -> Idle
      own -> Busy
      else -> Waiting
    }
  }
}
