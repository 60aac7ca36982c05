/*
 * Renders a centered welcome header: an optional app icon above a text group with a display-style
 * title and an optional secondary-colored subtitle. The window width class only picks the vertical
 * gap between the icon and that text group.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

/**
 * Welcome-Header: optionales App-Icon, Titel als Display-Überschrift
 * und optionaler Untertitel, jeweils zentriert.
 */
@Composable
fun WelcomeHeading(
    title: String,
    subtitle: String?,
    appIcon: Boolean = true,
) {
    // A regular width class gets the larger Spacing.step5 gap, and any other class gets
    // Spacing.md.
    val wide = LocalWindowWidthClass.current.isRegular
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(if (wide) Spacing.step5 else Spacing.md),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (appIcon) {
            // The test tag lets UI tests find the icon. With appIcon false, the text group is the
            // only child, so no outer gap appears.
            AuthAppIcon(modifier = Modifier.testTag("welcome-app-icon"))
        }
        // Text-Gruppe über die volle Breite; die Texte selbst sind zentriert
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.Start,
        ) {
            // The group aligns to Start, so centering comes from fillMaxWidth plus
            // TextAlign.Center. The heading semantics let screen readers jump to the title.
            LifeOSText(
                text = title,
                style = TextStyle.Display,
                modifier = Modifier.fillMaxWidth().semantics { heading() },
                color = Palette.ink,
                textAlign = TextAlign.Center,
            )
            // A null subtitle leaves out the second text, and with it the step2 gap under the
            // title.
            if (subtitle != null) {
                LifeOSText(
                    text = subtitle,
                    style = TextStyle.BodyXl,
                    modifier = Modifier.fillMaxWidth(),
                    color = Palette.inkSecondary,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
