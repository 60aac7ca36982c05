/*
 * Builds the desktop artifact system from a presenter, tied to a coroutine scope that lives as
 * long as this composition.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

@Composable
fun rememberArtifactSystem(presenter: ArtifactPresenter): ArtifactSystem {
  val scope = rememberCoroutineScope()
  // Keyed on presenter and scope, so recompositions reuse one instance until either of them
  // changes.
  return remember(presenter, scope) { DesktopArtifactSystem(presenter, scope) }
}
