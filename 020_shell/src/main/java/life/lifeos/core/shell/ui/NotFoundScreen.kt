/*
 * Renders a full-screen recovery page for an address that no route matched. The page shows that
 * address in the body text and offers a full-width button that calls onHome, and the back handler
 * calls the same onHome.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.BootScreen
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.OverlayBackHandler
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.shell.navigation.Pane
import life.lifeos.core.strings.StringKeys

/**
 * Recovery surface for unknown routes: shows the unmatched address and a single home action.
 * Back also leads home.
 */
@Composable
fun NotFoundScreen(address: String, onHome: () -> Unit) {
    // The same onHome reference drives both back and the button, so a caller that changes onHome
    // changes both exits at once.
    OverlayBackHandler(onBack = onHome)
    // The not-found tag marks the whole pane, while not-found-home marks only its button, so tests
    // can find each one separately.
    Box(
        modifier = Modifier.fillMaxSize().paneInsets(Pane.Whole).testTag("not-found"),
        contentAlignment = Alignment.TopStart,
    ) {
        // The address is passed as the path argument of the shellNotFoundBody string, so where it
        // appears depends on that string's template.
        BootScreen(
            title = text(StringKeys.shellNotFoundTitle),
            content = {
                LifeOSText(
                    text = text(StringKeys.shellNotFoundBody, mapOf("path" to address)),
                    style = TextStyle.BodyXl,
                    color = Palette.inkSecondary,
                )
                LifeOSButton(
                    title = text(StringKeys.shellNotFoundHome),
                    testId = "not-found-home",
                    onClick = onHome,
                    fullWidth = true,
                )
            },
        )
    }
}
