/*
 * Lays out a call's person block as one full-width, centered column: an optional hero-size
 * initials avatar, a one-line display title, then caller-supplied content that joins the same
 * column.
 */
package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

/**
 * The avatar + name block of a call: the large avatar (omitted while [avatar] is false), the
 * display title, then the caller's own [lines].
 */
@Composable
internal fun CallPerson(
    call: ActiveCall,
    name: String,
    avatar: Boolean,
    lines: @Composable ColumnScope.() -> Unit,
) {
    // spacedBy puts Spacing.step2 between children, so dropping the avatar also drops its gap.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When avatar is false the title becomes the first child, and the avatar's top padding
        // goes with it.
        if (avatar) {
            // Initials are built from name and call.roomId.
            AvatarStamp(
                content = AvatarContent.Initials(name, call.roomId),
                size = AvatarSize.Hero,
                modifier =
                    Modifier
                        .padding(top = Metrics.callPersonTop, bottom = Spacing.step4)
                        .testTag("call-avatar"),
            )
        }
        // One line with an ellipsis, so a long name cannot push the lines below downward.
        LifeOSText(
            name,
            style = TextStyle.Display,
            color = Palette.ink,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.testTag("call-title"),
        )
        // Runs in this Column's scope, so its children get the same spacing and centering.
        lines()
    }
}
