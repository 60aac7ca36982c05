/*
 * Draws a square badge for one agent status: the size preset sets side length and corner radius,
 * while the status supplies fill colour, glyph and label. The label also serves as the
 * accessibility description.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * 智能状态徽章：按 [size] 取边长与圆角，在 [status] 的色底上居中绘制其状态符号，
 * 并以状态标签作为无障碍描述。
 */
@Composable
fun AgentStatusBadge(
    status: AgentBadgeStatus,
    modifier: Modifier = Modifier,
    size: AgentBadgeSize = AgentBadgeSize.Md,
) {
    // The label is resolved once, outside the semantics block, so that block only captures the
    // finished string.
    val label = status.label.text()
    Box(
        modifier = modifier
            .size(size.side)
            .background(status.fill, RoundedCornerShape(size.radius))
            .semantics { contentDescription = label }
            .testTag("agent-status-badge"),
        contentAlignment = Alignment.Center,
    ) {
        StrokedIcon(
            status.glyph,
            size.glyph,
            size.line,
            tint = Palette.onAccentColor,
        )
    }
}
