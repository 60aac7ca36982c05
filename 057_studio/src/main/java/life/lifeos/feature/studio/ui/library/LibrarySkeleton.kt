/*
 * Draws the library's loading placeholder. LibrarySkeleton hands a fixed tile count to
 * WorkColumns, and each tile it gets back is drawn by WorkCardSkeleton as a preview block over two
 * SkeletonBar strips. Accessibility works in two layers: the outer Box merges its descendants
 * under one description, and each tile clears its own semantics. Only the label is announced.
 */
package life.lifeos.feature.studio.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.pulse
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.surface

/** skeleton 瓷砖数。 */
private const val SKELETON_TILES = 4
/**
 * Fraction of the tile's padded inner width that the title bar fills, through fillMaxWidth.
 */
private const val TITLE_SHARE = 0.6f
/**
 * Kept smaller than TITLE_SHARE so the metadata bar reads as a shorter line under the title.
 */
private const val META_SHARE = 0.4f

/**
 * 加载态 skeleton 网格——单色、轻微 pulse。
 *
 * 整个网格合并为一个语义节点，读 [label]；各瓷砖自身对无障碍隐藏。
 */
@Composable
fun LibrarySkeleton(label: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = label }
            .testTag("studio-library-loading"),
        contentAlignment = Alignment.TopStart,
    ) {
        // The tile index is ignored because every tile is identical. tileModifier must be passed
        // through so each tile keeps the modifier WorkColumns supplies for it.
        WorkColumns(SKELETON_TILES) { _, tileModifier ->
            WorkCardSkeleton(modifier = tileModifier)
        }
    }
}

/**
 * 单个 skeleton 瓷砖——预览区 + 标题/元信息两条 bar，色用 token。
 */
@Composable
internal fun WorkCardSkeleton(modifier: Modifier) {
    // clearAndSetSemantics with an empty block drops every semantics node inside the tile. Without
    // it, the tile's content would be exposed on its own alongside the merged label.
    Column(
        modifier = modifier
            .surface(SurfaceTone.Flat, CardShape)
            .border(Spacing.hair, Palette.line, CardShape)
            .pulse()
            .clearAndSetSemantics {},
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 预览区占位：宽 fill、固定高 Metrics.studioWorkTilePreviewHeight。
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(Metrics.studioWorkTilePreviewHeight)
                .background(Palette.surfaceSunken),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // 标题 + 元信息 bar——用 surfaceSunken 块模拟。
            SkeletonBar(share = TITLE_SHARE)
            SkeletonBar(share = META_SHARE)
        }
    }
}

@Composable
private fun SkeletonBar(share: Float) {
    // share is a fraction, so 0.6 gives a bar 60% as wide as the padded column.
    Box(
        modifier = Modifier
            .fillMaxWidth(share)
            .height(Spacing.step3)
            .background(Palette.surfaceSunken, SnippetShape),
    )
}
