/*
 * Renders a checked document tree as a horizontally swiped deck, with one scaled slide per page
 * and a navigation bar underneath. DocumentDeck reads the slide list from the tree and sizes a
 * pager from it. Each page goes through SlideSheet, which scales a fixed-size stage to fit the
 * viewport, and inside that stage a scrolling box holds the slide's content. DeckBar shares the
 * same PagerState, so swipes and button taps both move the one current page.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.CheckedUiTree
import life.lifeos.core.artifacts.UiDocumentCanvas
import life.lifeos.core.artifacts.UiDocumentSlide
import life.lifeos.core.artifacts.UiTreeHost
import life.lifeos.core.artifacts.slides
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.strings.StringKeys

// The fixed slide stage comes from the shared canvas definition.
private val SLIDE_WIDTH = UiDocumentCanvas.slide.width
private val SLIDE_HEIGHT = UiDocumentCanvas.slide.height

/**
 * Document artifacts are paginated decks: each slide of the tree renders as
 * one page, swiped horizontally, with a navigation bar below.
 */
@Composable
fun DocumentDeck(
    tree: CheckedUiTree,
    host: UiTreeHost,
) {
    // The pageCount lambda reads slides.size, so the pager's page count always matches this list,
    // and every page index given to the page lambda can index into it.
    val slides = tree.slides
    val pager = rememberPagerState(pageCount = { slides.size })
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the pager all the height DeckBar does not use, so the bar stays visible
        // at the bottom.
        HorizontalPager(
            state = pager,
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .testTag("ui-document-deck"),
        ) { page ->
            SlideSheet {
                // This box fills the stage, and the content is only given a minimum of
                // SLIDE_HEIGHT, so a slide taller than the stage scrolls inside the scaled sheet
                // instead of being cut off.
                Box(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .testTag("ui-document-slide-scroll"),
                ) {
                    UiDocumentSlide(
                        tree = tree,
                        host = host,
                        slide = slides[page],
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = SLIDE_HEIGHT)
                                .padding(Spacing.step6),
                    )
                }
            }
        }
        DeckBar(pager)
    }
}

/**
 * Letterbox the fixed slide stage into the available viewport: measure the
 * available space, take the scale that fits, and keep the slide's aspect intact.
 */
@Composable
private fun SlideSheet(content: @Composable () -> Unit) {
    BoxWithConstraints(
        Modifier.fillMaxSize().padding(Spacing.step4),
        contentAlignment = Alignment.Center,
    ) {
        // The smaller of the two ratios makes both sides fit. For example, with a 960 by 540 stage
        // in a 480 by 540 space, the ratios are 0.5 and 1.0, so the scale is 0.5 and the sheet is
        // 480 by 270.
        val fitScale = minOf(maxWidth / SLIDE_WIDTH, maxHeight / SLIDE_HEIGHT)
        // scale() changes only how the content is drawn, not how much space it takes, so this box
        // takes up the scaled size in layout and centers the full-size stage inside it.
        Box(
            Modifier.size(SLIDE_WIDTH * fitScale, SLIDE_HEIGHT * fitScale),
            contentAlignment = Alignment.Center,
        ) {
            // requiredSize lays the stage out at its full size whatever the parent allows, so
            // content always uses stage coordinates and is then shrunk around its center.
            Box(
                Modifier
                    .requiredSize(SLIDE_WIDTH, SLIDE_HEIGHT)
                    .scale(fitScale)
                    .surface(SurfaceTone.Plain, TileShape),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
    }
}

/**
 * Shows previous and next buttons around a one-based page counter, driven by the shared pager.
 */
@Composable
private fun DeckBar(pager: PagerState) {
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // The page is read when the bar composes, and both click handlers work out their target from
    // this value.
    val page = pager.currentPage
    val total = pager.pageCount
    // The counter is one-based: page 0 of 3 shows current 1 and total 3.
    val counter =
        localizer.text(
            StringKeys.conversationArtifactsDocumentCounter,
            mapOf("current" to page + 1, "total" to total),
        )
    // Both buttons carry the counter as their state description, so accessibility services can
    // announce the position next to either button.
    val navigation = Modifier.semantics { stateDescription = counter }
    Row(
        Modifier.fillMaxWidth().padding(Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step4, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            icon = IconName.CHEVRON_LEFT,
            label = localizer.text(StringKeys.conversationArtifactsDocumentPrevious),
            testId = "ui-document-previous",
            onClick = { scope.launch { pager.animateScrollToPage(page - 1) } },
            modifier = navigation,
            enabled = page > 0,
        )
        LifeOSText(
            counter,
            TextStyle.Label,
            Modifier.testTag("ui-document-counter"),
            color = Palette.inkMuted,
        )
        IconButton(
            icon = IconName.CHEVRON_RIGHT,
            label = localizer.text(StringKeys.conversationArtifactsDocumentNext),
            testId = "ui-document-next",
            onClick = { scope.launch { pager.animateScrollToPage(page + 1) } },
            modifier = navigation,
            enabled = page < total - 1,
        )
    }
}
