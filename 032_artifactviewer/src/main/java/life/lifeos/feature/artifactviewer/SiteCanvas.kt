package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.surface

/**
 * The backdrop a site artifact is read against: a raised sheet, capped at the
 * sheet's width, on the canvas colour, with the device switch pinned to the
 * bottom centre below it.
 */
@Composable
fun SiteCanvas(
    sheet: SiteSheet,
    switch: @Composable () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    // The window width class sets both the sheet's inset and how high the switch sits, so the two
    // change together.
    val regular = LocalWindowWidthClass.current.isRegular
    val space = if (regular) Spacing.xl else Spacing.step4
    val lift = if (regular) Spacing.step5 else Spacing.xl2 + Spacing.xs4
    Box(
        modifier = Modifier.fillMaxSize().background(Palette.canvas).testTag("viewer-site-canvas"),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Padding comes before widthIn, so the cap applies to the sheet itself with the inset
        // outside it. The bottom inset leaves the switch its own strip: the page's native browser
        // draws above anything laid over it.
        Box(
            modifier =
                Modifier
                    .padding(start = space, top = space, end = space, bottom = lift * 2 + Metrics.segmentedHeight + Spacing.step1 * 2)
                    .widthIn(max = sheet.width)
                    .fillMaxSize()
                    .surface(SurfaceTone.Raised, SnippetShape)
                    .testTag("viewer-site-sheet"),
            contentAlignment = Alignment.Center,
            content = content,
        )
        // Pinned to the bottom centre, below the sheet.
        Box(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = lift),
            content = { switch() },
        )
    }
}
