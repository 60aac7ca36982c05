package life.lifeos.feature.settings.hermes

import androidx.compose.runtime.MutableState
import life.lifeos.core.contracts.ExternalAgentCeiling

private suspend fun saveCeiling(
  save: suspend (ExternalAgentCeiling) -> Boolean,
  draft: MutableState<ExternalAgentCeiling>,
  saved: MutableState<Boolean?>,
) {
  // The result is assigned only after the suspending save returns, and holds whatever success flag
  // it reports.
  saved.value = save(draft.value)
}
