/*
 * Renders a tappable card for a location pin that opens the pin's map address through the platform
 * URI handler. Display strings are built by LocationCardText, then laid out as an icon beside a
 * column of title, coordinates and up to two optional caption lines. Accessibility sees the card
 * as one button labelled with the open label.
 */
package life.lifeos.feature.locationartifact

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.artifacts.LocationPin
import life.lifeos.core.artifacts.ArtifactSurface
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberTimeFormat

@Composable
fun LocationCardView(pin: LocationPin) {
    val timeFormat = rememberTimeFormat()
    // Keyed on both pin and timeFormat, so the strings are rebuilt only when either changes, such
    // as when the time format setting switches.
    val text = remember(pin, timeFormat) { LocationCardText(pin, timeFormat) }
    val uriHandler = LocalUriHandler.current
    ArtifactSurface(
        modifier =
            Modifier
                .clickable(onClickLabel = text.openLabel, role = Role.Button) { uriHandler.openUri(text.mapAddress) }
                .clearAndSetSemantics {
                // Clearing the child semantics means screen readers announce only this label, not
                // the title, coordinates and captions one by one.
                contentDescription = text.openLabel
                role = Role.Button
            }
                .testTag("location-card"),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSIcon(IconName.LOCATION, tint = Palette.inkSecondary)
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.step1),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the title is limited to one line with an ellipsis; the caption lines below
                // may wrap.
                LifeOSText(text.title, TextStyle.Label, color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
                LifeOSText(text.coordinates, TextStyle.Caption, color = Palette.inkSecondary)
                // When approximate or captured is null, its line is omitted and the spacedBy gap
                // collapses with it.
                text.approximate?.let {
                    LifeOSText(it, TextStyle.Caption, color = Palette.inkSecondary)
                }
                text.captured?.let {
                    LifeOSText(it, TextStyle.Caption, color = Palette.inkSecondary)
                }
            }
        }
    }
}
