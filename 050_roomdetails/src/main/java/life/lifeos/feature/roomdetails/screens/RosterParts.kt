/*
 * Stateless Compose pieces for a roster list: an inline error line with a retry button, an action
 * row with an optional leading icon, and a member row with avatar, stacked text lines and a
 * trailing slot. Callers supply text, test tags and click callbacks, and the rows hand drawing to
 * design-system components.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.icons.IconName

@Composable
internal fun RetryNote(
    text: String,
    actionTitle: String,
    testId: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the message take all width left beside the button, so long text wraps
        // instead of pushing the button out of the row.
        LifeOSText(
            text,
            TextStyle.BodyL,
            Modifier.weight(1f),
            color = Palette.danger,
        )
        LifeOSButton(
            actionTitle,
            testId,
            onRetry,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}

@Composable
internal fun RosterAction(
    title: String,
    testId: String,
    icon: IconName? = IconName.PLUS,
    onClick: () -> Unit,
) {
    // The icon defaults to PLUS; passing null explicitly gives RowLeading.None, so the row has no
    // leading icon.
    ListRow(
        title,
        testId,
        onClick,
        leading = icon?.let { RowLeading.Icon(it) } ?: RowLeading.None,
    )
}

@Composable
internal fun RosterRow(
    avatar: AvatarContent,
    testId: String,
    lines: @Composable ColumnScope.() -> Unit,
    trailing: @Composable RowScope.() -> Unit,
) {
    // Metrics.rowMaxHeight is used here as a minimum height, so the row grows past it when the
    // lines need more room. The test tag is set on the whole row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.rowMaxHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
            .testTag(testId),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(avatar, size = AvatarSize.Xl)
        // The weighted column fills the gap between the avatar and the trailing slot, so trailing
        // content keeps its natural width.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            lines()
        }
        // Trailing runs in RowScope, so its content can use row modifiers such as align or weight.
        trailing()
    }
}
