package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Resolves image sources to [UiTreeImage]s.
 */
fun interface UiTreeImages {
    /** Resolves [src]; [UiTreeImage.Missing] means there is nothing to show. */
    fun image(src: String): UiTreeImage
}

/**
 * A standalone **Image** and an inline **Gallery** of them, both leaves of the reply artifact and both
 * looked up through the host by [UiImageNode.src].
 */
@Composable
internal fun ImageView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
  val image = remember(node) { UiImageNode.of(node) }
  val full = host.image(image.src)
  var open by remember { mutableStateOf(false) }
  // A lone picture is held to the image-set single width at its own ratio, capped at the media
  // height; the width then follows from the capped height so the shape is kept.
  val shown = minOf(Metrics.imageSetSingleWidth / image.ratio, LayoutMetrics.mediaMaxHeight)
  val frame = DpSize(shown * image.ratio, shown)
  // A standalone image is not a strip. It renders inPlace, captions up to three lines, and is
  // bounded to the picture's width.
  val span = Figure(image, full, Modifier.size(frame), Modifier.clip(TileShape), false, frame.width)
  ImageFigure(span, modifier, onOpen = { open = true })
  // The viewer shows only while the image is ready, and it always opens at the single page.
  if (open && full is UiTreeImage.Ready) {
    UiPictureViewer(listOf(UiPicturePage(full.full, image)), 0) { open = false }
  }
}

/**
 * An inline image set. Its [GalleryPlace] comes from [LocalUiCardSpot]; figures are laid out
 * [PER_ROW] to a row, and tapping one opens the decoded pages of the whole set in the picture viewer.
 * A gallery of attachments is handed to the host instead.
 */
@Composable
internal fun GalleryView(scope: UiScope, node: UiNode, modifier: Modifier) {
  with(scope) {
    val children = tree.children(node)
    // A gallery must have at least one child, since first() throws on an empty list. The first
    // child's type alone decides that the whole set is attachments.
    if (children.first().type == "Attachment") {
      host.Attachments(
        children.map(UiAttachmentNode::id),
        modifier.testTag("ui-tree-gallery"),
      )
      return
    }
    val shown = children.map(UiImageNode::of).map { it to host.image(it.src) }
    // Only images that are ready become viewer pages.
    val pages = shown.mapNotNull { (node, it) ->
      (it as? UiTreeImage.Ready)?.let { UiPicturePage(it.full, node) }
    }
    var open by remember { mutableStateOf<Int?>(null) }
    val sole = shown.size == 1
    val place = GalleryPlace.of(LocalUiCardSpot.current, sole)
    Column(
      modifier = modifier.then(place.frame).testTag("ui-tree-gallery"),
      verticalArrangement = Arrangement.spacedBy(TILE_GAP),
    ) {
      // A lone member keeps a 4:3 frame; members of a set are square.
      val ratio = if (sole) SOLE_RATIO else 1f
      // Three figures make a row of two and a row of one. The single figure shares its row with a
      // spacer, so it stays half width.
      shown.chunked(PER_ROW).forEach { row ->
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(TILE_GAP),
          verticalAlignment = Alignment.Top,
        ) {
          row.forEach { (image, decoded) ->
            val span =
              Figure(
                image,
                decoded,
                Modifier.fillMaxWidth().aspectRatio(ratio),
                place.tile,
                true,
              )
            ImageFigure(
              span,
              Modifier.weight(1f),
              onOpen = { open = pages.indexOfFirst { it.image === image } },
            )
          }
          // A short last row is filled out with empty cells so its figures keep the column width.
          if (!sole) repeat(PER_ROW - row.size) { Spacer(Modifier.weight(1f)) }
        }
      }
    }
    // A figure without a page yields -1 from `indexOfFirst`; that opens nothing.
    open?.takeIf { it >= 0 }?.let { start ->
      UiPictureViewer(pages, start) { open = null }
    }
  }
}

/**
 * One figure: the image (or its loading / failure state) and its caption.
 */
@Composable
private fun ImageFigure(figure: Figure, modifier: Modifier, onOpen: () -> Unit) {
  val image = figure.image
  val absent = figure.look == UiTreeImage.Failed || figure.look == UiTreeImage.Missing
  // Outside a strip, a picture that is not there is captioned with its words instead.
  val words = if (absent && !figure.strip) image.words else image.caption
  Column(
    modifier = modifier.testTag("ui-tree-image"),
    verticalArrangement = Arrangement.spacedBy(Spacing.step1),
  ) {
    // A skeleton while the bytes arrive, the picture once they have, and in a strip a tile with
    // words when they never will.
    val tile =
      figure.tile
        .then(figure.ground)
        .semantics { contentDescription = image.alt }
    when (val look = figure.look) {
      UiTreeImage.Pending ->
        ArtifactSkeleton(
          tile.testTag("ui-tree-image-pending"),
          text(StringKeys.conversationArtifactsImageLoading),
          nestedFill,
        )
      is UiTreeImage.Ready ->
        ArtifactImage(
          source = if (figure.strip) look.thumbnail else look.inPlace,
          // The whole tile opens the picture viewer.
          modifier = tile
              .clickable(
                onClickLabel = image.alt,
                role = Role.Image,
                onClick = onOpen,
              )
              .testTag("ui-tree-image-open"),
        )
      // Outside a strip, an absent picture draws no tile at all. Only its words are shown, as the
      // caption.
      UiTreeImage.Failed, UiTreeImage.Missing -> if (figure.strip) AbsentTile(tile, image, look == UiTreeImage.Failed)
    }
    if (words != null) {
      // The caption is bounded to the figure's caption width unless the picture is absent.
      Text(
        text = words,
        modifier =
          (figure.captionWidth?.takeIf { !absent }?.let { Modifier.width(it) } ?: Modifier)
            .testTag("ui-tree-image-caption"),
        style = textStyle(life.lifeos.core.designsystem.TextStyle.CaptionRegular)
          .copy(color = Palette.inkMuted),
        maxLines = if (figure.strip) 2 else 3,
        overflow = TextOverflow.Ellipsis,
      )
    }
  }
}

/**
 * A figure that could not be shown: an image mark and the failure text when it failed, otherwise the
 * image's own words.
 */
@Composable
private fun AbsentTile(tile: Modifier, image: UiImageNode, failed: Boolean) {
  val said = text(StringKeys.conversationMessageImageFailed)
  Column(
    modifier =
      tile
        .background(nestedFill)
        .padding(Spacing.step2)
        .then(
          if (failed) {
            // The tile's semantics are replaced so that the failure text inside is not read a
            // second time. Only the alt text and the failed state remain.
            Modifier.testTag("ui-tree-image-failed")
              .clearAndSetSemantics {
                contentDescription = image.alt
                stateDescription = said
              }
          } else Modifier.testTag("ui-tree-image-words"),
        ),
    verticalArrangement = Arrangement.spacedBy(Spacing.step1, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    if (failed) {
      LifeOSIcon(
        name = IconName.IMAGE,
        modifier = Modifier,
        size = Metrics.iconSizeSm,
        tint = Palette.inkMuted,
      )
    }
    BasicText(
      text = if (failed) said else image.words,
      style =
        textStyle(life.lifeos.core.designsystem.TextStyle.CaptionRegular)
          .copy(
            color = Palette.inkMuted,
            textAlign = TextAlign.Center,
          ),
      maxLines = if (failed) 2 else 3,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

/**
 * Widens the content by [edge] on both sides while keeping the incoming width as the layout width;
 * with [bottom], the reported height is shortened by [edge] as well.
 */
internal fun Modifier.bleed(
  edge: androidx.compose.ui.unit.Dp,
  bottom: Boolean,
): Modifier = layout { measurable, constraints ->
    if (!constraints.hasBoundedWidth) {
      // With unbounded width there is nothing to widen against, so the content is measured and
      // placed as is, without bleed.
      val placeable = measurable.measure(constraints)
      layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    } else {
      val edgePx = edge.roundToPx()
      val expandedWidth = constraints.maxWidth + edgePx * 2
      // The content is measured at exactly maxWidth plus both edges. With maxWidth 300px and a
      // 16px edge that is 332px. It is then placed at -16, so it overhangs 16px on each side while
      // the layout reports 300.
      val placeable = measurable.measure(constraints.copy(minWidth = expandedWidth, maxWidth = expandedWidth))
      val visibleHeight = if (bottom) (placeable.height - edgePx).coerceAtLeast(0) else placeable.height
      // With bottom set, the reported height also drops by edgePx and never goes below 0. For
      // example, a 200px-tall measure with a 16px edge reports 184, and the last 16px overhang the
      // next item.
      layout(constraints.maxWidth, visibleHeight) { placeable.place(-edgePx, 0) }
    }
  }

/** Gap between gallery figures and rows. */
private val TILE_GAP = Spacing.step2

/** Figures per gallery row. */
private const val PER_ROW = 2
/**
 * This is width over height, so a 300dp-wide lone figure is 225dp tall.
 */
private const val SOLE_RATIO = 4f / 3f

internal val FEED_WIDTH = 240.dp
