package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import life.lifeos.core.contracts.UiActionCustom

/**
 * Runs one fired template action on a node, given the node's current state.
 */
@Stable
internal interface ArtifactTemplateRun {
  /** The running action's title while it runs, else null. */
  val busy: String?

  fun run(node: String, action: UiActionCustom, state: Map<String, UiValue>)
}
