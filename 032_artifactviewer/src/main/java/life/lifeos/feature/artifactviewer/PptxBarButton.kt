/*
 * Toolbar button that runs savePptx for the viewed artifact in a coroutine. It shows a preparing
 * label and a busy, disabled state until that call returns or throws.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.savePptx
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Bar button that exports the viewed artifact as a PPTX deck; disabled while the export runs. */
@Composable
fun PptxBarButton(origin: ArtifactViewing, services: ArtifactServices) {
    val scope = rememberCoroutineScope(); val id = origin.id
    // The flag is keyed on the artifact id, so showing a different artifact starts with it
    // cleared.
    var preparing by remember(id) { mutableStateOf(false) }
    val label = text(if (preparing) StringKeys.conversationArtifactsPptxPreparing else StringKeys.conversationArtifactsPptxDownload)
    IconButton(IconName.FILE_SLIDES, label, "viewer-pptx", {
        // The flag is set before launching, so the button disables at once. The finally block
        // clears it whether the save succeeds, fails or is cancelled.
        preparing = true; scope.launch {
            try { services.savePptx(origin) }
            finally { preparing = false } }
    }, enabled = !preparing, busy = preparing)
}
