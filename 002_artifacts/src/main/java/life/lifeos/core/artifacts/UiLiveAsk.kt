/*
 * Holds one live request's id, node, action steps and mutation kind.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiAction

data class UiLiveAsk(val id: String, val node: String, val steps: List<UiAction>, val kind: UiLiveMutationKind)
