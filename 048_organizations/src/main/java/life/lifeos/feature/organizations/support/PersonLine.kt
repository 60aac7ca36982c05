/*
 * Renders one person as a horizontal list row: an avatar, a text column, then content supplied by
 * the caller. The Row spans the full width, and the text column takes weight 1f, so it absorbs the
 * leftover space and pushes the trailing content to the end edge. All text is capped in line count
 * and cut with an ellipsis.
 */
package life.lifeos.feature.organizations.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

/**
 * A person rendered as a standard LifeOS list row: an initials avatar, then the
 * person's name and one dim line per detail, followed by optional trailing content.
 */
@Composable
fun PersonLine(
    person: PersonFacts,
    modifier: Modifier = Modifier,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // The row is never shorter than Metrics.rowMinHeight, even when details is empty. It grows
    // taller as detail lines are added.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.rowMinHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Initials avatar derived from the person's name and id.
        AvatarStamp(
            content = AvatarContent.Initials(person.name, person.id),
            size = AvatarSize.Md,
        )

        // Because of weight(1f), the column gets only the width the avatar and trailing content
        // leave over. A long name is therefore ellipsized rather than crowding the trailing
        // content out. mergeDescendants makes accessibility services read the name and details as
        // one node.
        Column(
            modifier = Modifier
                .weight(1f)
                .semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            // The name is held to a single line.
            LifeOSText(
                person.name,
                style = TextStyle.Body,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Each detail string becomes its own muted label of up to two lines, in list order.
            // With an empty list, only the name is shown.
            person.details.forEach { line ->
                LifeOSText(
                    line,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // trailing runs in RowScope, so callers can apply weight or align to what they add. It is
        // placed after the weighted column, so it sits at the row's end.
        trailing()
    }
}
