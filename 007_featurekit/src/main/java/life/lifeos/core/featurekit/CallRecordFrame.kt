/*
 * Renders a call record as a card row: a tinted disc with a phone or video icon, a title, and an
 * optional meta line. callRecordFace turns a RoomMessageCall into the CallRecordFace that
 * CallRecordFrame draws, with its missed flag, title and duration coming from the Localizer's
 * helpers. CallRecordFrame passes the missed flag to RecordTile and the title colour. It passes
 * the duration and the caller-supplied time to RecordMeta, which merges them into one line.
 */
package life.lifeos.core.featurekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Builds the [CallRecordFace] shown by [CallRecordFrame] for a [RoomMessageCall].
 */
public fun Localizer.callRecordFace(
    call: RoomMessageCall,
    group: Boolean = false,
): CallRecordFace =
    CallRecordFace(
        call.media,
        isMissedCall(call, group),
        callRecordTitle(call, group),
        callDuration(call),
    )

/**
 * The call record tile for a [RoomMessageCall]. The [time] is supplied from outside
 * and may be `null`.
 *
 * A sign tile for the call's media (a missed call carries the danger tint and red
 * lettering), the title, and the meta line.
 */
@Composable
public fun CallRecordFrame(
    face: CallRecordFace,
    time: String?,
    modifier: Modifier = Modifier,
    tag: String = "message-call",
) {
    // Merging descendant semantics makes accessibility services treat the icon, title and meta as
    // a single node. The surface comes before padding, so the card background also fills the
    // padded area.
    Row(
        modifier =
            modifier
                .semantics(mergeDescendants = true) {}
                .testTag(tag)
                .surface(SurfaceTone.Flat, CardShape)
                .padding(start = Spacing.step3, top = Spacing.step3, end = Spacing.step4, bottom = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile reads only media and missed from the face; the title and duration go to the
        // column beside it.
        RecordTile(media = face.media, missed = face.missed)
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
            horizontalAlignment = Alignment.Start,
        ) {
            // Limited to one line and ellipsized so a long title cannot make the row taller; it
            // turns danger red when the call was missed.
            LifeOSText(
                text = face.title,
                style = TextStyle.LabelL,
                color = if (face.missed) Palette.danger else Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            RecordMeta(duration = face.duration, time = time)
        }
    }
}

/**
 * The call record's sign tile: one tinted disc holding the [icon]. Missed records
 * tint it with [Palette.danger].
 */
@Composable
public fun RecordSignTile(
    icon: IconName,
    tint: Color = Palette.inkSecondary,
) {
    // The override is scoped to the disc only, so it affects the icon and not the title or meta
    // text.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Box(
            modifier = Modifier.size(RecordTileSize).surface(SurfaceTone.Plain, PillShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(name = icon, size = Metrics.iconSizeCompact, tint = tint)
        }
    }
}

@Composable
private fun RecordTile(
    media: CallMedia,
    missed: Boolean,
) {
    // Any media value other than CallMedia.Video falls back to the phone icon.
    val icon = if (media == CallMedia.Video) IconName.VIDEO_CAMERA else IconName.PHONE
    RecordSignTile(icon = icon, tint = if (missed) Palette.danger else Palette.inkSecondary)
}

@Composable
private fun RecordMeta(
    duration: String?,
    time: String?,
) {
    val localizer = LocalLocalizer.current
    val meta =
        when {
            // When both parts exist, they are substituted into the localized template under the
            // placeholders "duration" and "time"; for example, "5:02" and "14:10" fill their
            // slots.
            duration != null && time != null ->
                localizer.text(StringKeys.nativeCallsRecordMeta, mapOf("duration" to duration, "time" to time))
            // With only one part present, that part is shown bare, without the template.
            duration != null -> duration
            // If both are null, the elvis return exits before LifeOSText, so the column holds only
            // the title.
            time != null -> time
            else -> null
        } ?: return
    LifeOSText(
        text = meta,
        style = TextStyle.Label,
        color = Palette.inkMuted,
        maxLines = 1,
    )
}

/**
 * The disc is the icon size plus step2 on each side, so the icon sits inset by step2; for example,
 * a 16dp icon with an 8dp step2 gives a 32dp disc.
 */
private val RecordTileSize = Metrics.iconSizeCompact + Spacing.step2 * 2
