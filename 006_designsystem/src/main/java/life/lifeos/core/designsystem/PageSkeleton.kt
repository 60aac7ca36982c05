/*
 * Draws a whole-page loading placeholder. A padded column stacks one rounded, sunken-coloured bar
 * for each PAGE_LINES entry, in list order, and then adds one full-width chart block whose height
 * follows from CHART_RATIO. The pulse and the replaced semantics are set on the column, so all
 * blocks share one pulse and accessibility sees a single node described by label.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp

/**
 * 整页加载骨架：一串按 [PAGE_LINES] 排布的占位块 + 末尾一块图表占位块。
 *
 * 底色用 Palette.surfaceSunken；动效仅 Modifier.pulse()。
 *
 * @param label 无障碍名（块本身的语义被清除，只保留此描述）。
 */
@Composable
fun PageSkeleton(
    label: String,
    modifier: Modifier = Modifier,
) {
    // Remembered per label, so the same lambda instance goes to clearAndSetSemantics until label
    // changes.
    val themeDescription: SemanticsPropertyReceiver.() -> Unit =
        remember(label) { { contentDescription = label } }
    // Padding is applied before pulse and semantics, so each bar's width fraction is taken from
    // the width left inside the step5 padding. For example, 0.4 gives 40% of that inner width.
    // Bars are spaced step4 apart.
    Column(
        modifier =
            modifier
                .padding(Spacing.step5)
                .pulse()
                .clearAndSetSemantics(themeDescription),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4),
    ) {
        // keys:compose:allow:literal
        PAGE_LINES.forEach { (widthFraction, lineHeight) ->
            PageBlock(Modifier.fillMaxWidth(widthFraction).height(lineHeight))
        }
        // 图表占位块：整宽、固定宽高比。
        Box(
            Modifier
                // keys:compose:allow:literal
                .fillMaxWidth()
                // keys:compose:allow:literal
                .aspectRatio(CHART_RATIO)
                // keys:compose:allow:literal
                .background(Palette.surfaceSunken, RoundedCornerShape(Radius.lg)),
        )
    }
}

/**
 * Draws one placeholder line. The caller's size modifier comes first, so the background with xs
 * corners fills exactly that size.
 */
@Composable
private fun PageBlock(modifier: Modifier) {
    Box(
        modifier.background(Palette.surfaceSunken, RoundedCornerShape(Radius.xs)),
    )
}

// 每项为 [可用宽比例, 高]，按序自上而下排布。
// keys:compose:allow:literal
private val PAGE_LINES: List<Pair<Float, Dp>> =
    listOf(
        0.4f to Spacing.step3,
        0.9f to Spacing.xl,
        0.7f to Spacing.xl,
        1.0f to Spacing.section,
        0.35f to Spacing.step4,
        0.95f to LayoutMetrics.skeletonLineHeight,
        0.85f to LayoutMetrics.skeletonLineHeight,
        0.9f to LayoutMetrics.skeletonLineHeight,
        0.35f to Spacing.step4,
        0.8f to LayoutMetrics.skeletonLineHeight,
    )

// keys:compose:allow:literal
private const val CHART_RATIO = 2.637838f
