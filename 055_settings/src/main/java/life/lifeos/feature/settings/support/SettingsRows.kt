/*
 * Compose rows for settings screens: FactRow shows a read-only label and value on one line, and
 * SettingsLinkRow forwards a LinkRowContent to the design system's LinkRow with its own test tag
 * and click handler.
 */
package life.lifeos.feature.settings.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

/** 标签占据剩余宽度，值右对齐。 */
@Composable internal fun FactRow(label: String, value: String, testId: String) {
    // Merged semantics let accessibility services read the label and value as one element.
    Row(
        Modifier.fillMaxWidth().heightIn(min = Metrics.menuRowHeight).padding(horizontal = Spacing.step4)
            .semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the label all the width left after the value is measured, which pushes
        // the value to the end.
        LifeOSText(label, TextStyle.Body, Modifier.weight(1f), color = Palette.inkSecondary)
        // Only the value carries the test tag, so tests can read it directly.
        LifeOSText(value, TextStyle.LabelXl, Modifier.testTag(testId), color = Palette.ink, textAlign = TextAlign.End)
    }
}

/** 设置页的跳转入口，委托给设计系统的 LinkRow。 */
@Composable internal fun SettingsLinkRow(content: LinkRowContent, testId: String, onClick: () -> Unit) {
        // Each LinkRowContent field maps to the LinkRow parameter of the same name; testId and
        // onClick pass through unchanged.
        LinkRow(
            title = content.title,
        testId = testId, onClick = onClick, icon = content.icon,
            subtitle = content.subtitle, value = content.value,
        )
}
