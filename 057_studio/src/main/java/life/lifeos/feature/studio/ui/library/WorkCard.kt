/*
 * Renders one studio work as a pressable grid card: a fixed-height preview area whose content
 * depends on the work's readiness, then a two-line caption. WorkCard picks a preview for that
 * area: the artifact's media preview, a shimmering pending state, or a failed state with a retry
 * button. It then always draws WorkCaption below. A tap on the card calls actions.open, and
 * actions.retry can only be reached from the failed state. The caption's second line comes from a
 * video note, a creation date or the work's kind, tried in that order.
 */
package life.lifeos.feature.studio.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.WorkMediaPreview
import life.lifeos.core.artifacts.rememberWorkVideoNote
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.SpinnerTone
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.shimmer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.Work
import life.lifeos.feature.studio.ui.text as statusText

/** One work's card: the media tile, or its pending / failed state, over a caption. */
@Composable
internal fun WorkCard(
  work: Work,
  media: ArtifactServices,
  actions: WorkCardActions,
  modifier: Modifier = Modifier,
) {
  // The test id is built from work.key, so each card in the grid can be told apart. The surface
  // and the hair border both use CardShape, so the outline follows the card's corners.
  PressableRow(
    onClick = actions.open,
    testId = "studio-work-${work.key}",
    modifier =
      modifier
        .surface(SurfaceTone.Flat, CardShape)
        .border(Spacing.hair, Palette.line, CardShape),
  ) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // A fixed preview height keeps the tiles of the grid level.
      Box(
        modifier =
          Modifier
            .fillMaxWidth()
            .height(Metrics.studioWorkTilePreviewHeight)
            .background(Palette.bgSubtle),
        contentAlignment = Alignment.Center,
      ) {
        // Copying the artifact to a local lets the null check in the first branch smart-cast it to
        // non-null for WorkMediaPreview.
        val artifact = work.artifact
        when {
          // Ready alone is not enough: a Ready work whose artifact is null falls through to the
          // else branch and shows the failed preview.
          work.readiness == Work.Readiness.Ready && artifact != null -> WorkMediaPreview(artifact, work.roomId, media)
          // Pending shows the spinner even if an artifact is already attached. Every other
          // readiness value lands in FailedPreview.
          work.readiness == Work.Readiness.Pending -> PendingPreview()
          else -> FailedPreview(work, actions.retry)
        }
      }
      WorkCaption(work, media)
    }
  }
}

@Composable
private fun PendingPreview() {
  Column(
    modifier =
      Modifier
        .fillMaxSize()
        .shimmer()
        .padding(horizontal = Spacing.step4),
    verticalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The spinner sits centred in a circle filled with Palette.scrim, and the circle's size comes
    // from studioWorkPlaySize.
    Box(
      modifier = Modifier.size(Metrics.studioWorkPlaySize).background(Palette.scrim, CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      Spinner(size = SpinnerSize.Lg, tone = SpinnerTone.OnAccent)
    }
    LifeOSText(
      text = text(StringKeys.studioWorkGenerating),
      style = TextStyle.Caption,
      color = Palette.inkMuted,
      textAlign = TextAlign.Center,
    )
  }
}

@Composable
private fun FailedPreview(
  work: Work,
  retry: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    LifeOSIcon(name = IconName.ALERT, tint = Palette.inkMuted)
    // statusText is the feature-level text import renamed so it doesn't clash with the
    // design-system text used for string keys. Here it turns the work's reasonWords into the
    // failure message.
    LifeOSText(
      text = statusText(work.reasonWords),
      style = TextStyle.Caption,
      modifier = Modifier.padding(horizontal = Spacing.step3),
      color = Palette.inkMuted,
      textAlign = TextAlign.Center,
    )
    // The id includes work.key, so each card's retry button can be targeted on its own.
    LifeOSButton(
      title = text(StringKeys.commonRetry),
      testId = "studio-work-retry-${work.key}",
      onClick = retry,
      kind = ButtonKind.Secondary,
      size = ButtonSize.Compact,
      icon = IconName.ROTATE,
    )
  }
}

@Composable
private fun WorkCaption(
  work: Work,
  media: ArtifactServices,
) {
  val format = rememberTimeFormat()
  val kind = statusText(work.kindWords)
  val artifact = work.artifact
  // A note is looked up only when the work has an artifact. Without one, note stays null and the
  // date or kind is used instead.
  val note = if (artifact == null) null else rememberWorkVideoNote(artifact, media)
  val createdAt = work.createdAt
  // The video note wins; otherwise kind and date, and the bare kind when there is no date.
  val meta =
    note
      ?: (
        if (createdAt == null) {
          // With no note and no createdAt, this null lets the final elvis fall back to the bare
          // kind. For example, a work with no note and no date shows just its kind text.
          null
        } else {
          text(
            StringKeys.nativeStudioWorkMeta,
            mapOf(
              "kind" to kind,
              "date" to format.numericDateYear(createdAt),
            ),
          )
        }
      )
      ?: kind
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .padding(start = Spacing.step3, top = CaptionTop, end = Spacing.step3, bottom = Spacing.step3),
    verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
    horizontalAlignment = Alignment.Start,
  ) {
    // The title falls back to kind, so an untitled work with no note and no date shows the kind on
    // both lines.
    LifeOSText(
      text = work.title ?: kind,
      style = TextStyle.Label,
      color = Palette.ink,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
    // Both caption lines are capped at one line with an ellipsis, so long text can't change the
    // card's height.
    LifeOSText(
      text = meta,
      style = TextStyle.Caption,
      color = Palette.inkMuted,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

/** Top inset of the caption under the media. */
private val CaptionTop = Spacing.n10
