/*
 * Builds a full-screen administration page with a header above a scrolling body, wrapped in
 * pull-to-refresh only when the spec supplies a refresh callback. AdministrationPage reads the
 * PageSpec and hands the body to PageColumnContent, which caps its width by column type.
 */
package life.lifeos.feature.administration.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.featurekit.ScreenHeader

/**
 * 能力中心页面骨架：统一顶部栏、下拉刷新与可读宽度。
 *
 * @param spec 页面元信息。
 * @param actions 顶部右侧动作。
 * @param content 页面正文。
 */
@Composable
internal fun AdministrationPage(
    spec: PageSpec,
    actions: (@Composable RowScope.() -> Unit)? = {},
    content: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas).imePadding()) {
        // A null actions argument falls back to an empty slot, so null and the default both give a
        // header with no actions.
        ScreenHeader(title = spec.title, actions = actions ?: {})
        // Copying to a local lets the null check smart-cast it for the call below.
        val refresh = spec.onRefresh
        if (refresh == null) {
            // weight(1f) gives the body all height left under the header.
            PageColumnContent(spec.column, Modifier.weight(1f), content)
        } else {
            // Here the refresh box takes the weight, so the inner content only needs to fill it.
            RefreshableBox(onRefresh = refresh, modifier = Modifier.weight(1f)) {
                PageColumnContent(spec.column, Modifier.fillMaxSize(), content)
            }
        }
    }
}

/** 可滚动正文，宽度上限取决于页面栏型。 */
@Composable
private fun PageColumnContent(
    column: PageColumn,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // Only PageColumn.Form gets formMaxWidth, and every other column value uses contentMaxWidth.
    val maxWidth = if (column == PageColumn.Form) LayoutMetrics.formMaxWidth else LayoutMetrics.contentMaxWidth
    // The outer column scrolls across the full width, while the inner one holds the width-capped,
    // padded content.
    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(
            modifier = Modifier.readableColumn(maxWidth = maxWidth).padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
            content = content
        )
    }
}
