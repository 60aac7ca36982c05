/*
 * Renders a fallback inside the whole-pane insets: a boot-screen title from the catalog and,
 * beneath it, the given name in secondary ink. The name also forms the test tag, so a name of
 * Notes yields the tag unavailable-Notes.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.BootScreen
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.shell.navigation.Pane
import life.lifeos.core.strings.StringKeys

/**
 * The fallback for a screen whose feature is not in this build: says it isn't available and
 * names the missing piece, so the gap is visible instead of a blank pane.
 */
@Composable
fun UnavailableScreen(name: String) {
    Box(
        modifier = Modifier.fillMaxSize().paneInsets(Pane.Whole).testTag("unavailable-$name"),
        contentAlignment = Alignment.TopStart,
    ) {
        // The title reuses the conversation UI's live-unavailable catalog string instead of a key
        // of its own.
        BootScreen(title = text(StringKeys.conversationUiLiveErrorUnavailable)) {
            LifeOSText(text = name, style = TextStyle.BodyL, color = Palette.inkSecondary)
        }
    }
}
