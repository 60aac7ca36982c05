package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The container every shared artifact renders inside. Headline on top, then
 * the [cover], then [content], with the artifact's actions alongside.
 *
 * Builds an [ArtifactFrameSpec] targeting [artifact] as viewed in [roomId] and
 * delegates to [ArtifactCardFrame].
 */
@Composable
fun ArtifactFrame(
    artifact: RoomArtifact,
    roomId: String,
    headline: ArtifactHeadline,
    modifier: Modifier = Modifier,
    cover: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // One spec per (artifact, room, headline).
    val target = remember(artifact, roomId, headline) {
        ArtifactFrameSpec(
            target = ArtifactActionTarget(origin = ArtifactViewing(artifact, roomId)),
            headline = headline,
        )
    }
    ArtifactCardFrame(spec = target, modifier = modifier, cover = cover, content = content)
}

/**
 * The single artifact card renderer: headline · cover · content, with the
 * row actions and, when present, a footer action row. The card body opens the
 * artifact when [cardOpening] yields a tap target.
 */
@Composable
fun ArtifactCardFrame(
    spec: ArtifactFrameSpec,
    modifier: Modifier = Modifier,
    cover: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    val stage = LocalArtifactCardStage.current
    // Row actions resolved for the host stage; anything but the Panel stage is a feed.
    val rowSlot: (@Composable RowScope.() -> Unit)? =
        if (spec.actions.itemsAt(ArtifactActionPlace.Row, stage != ArtifactCardStage.Panel).isEmpty()) {
            null
        } else {
            { ArtifactActionBar(spec.actions, spec.target) }
        }
    val openMods = cardOpening(spec)
    // The artifact id in the tag keeps each card distinguishable when several share a screen.
    ArtifactCard(
        modifier = modifier.testTag("artifact-card-" + spec.target.origin.artifact.id),
        actions = rowSlot,
    ) {
        Column(
            // The tap target covers the head, cover and content; the footer row stays outside it.
            modifier = Modifier.fillMaxWidth().then(openMods),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ArtifactHead(headline = spec.headline)
            cover()
            content()
        }
        // The footer row is composed only when footer items exist, so cards without them add no
        // empty padded row.
        if (spec.actions.itemsAt(ArtifactActionPlace.Footer).isNotEmpty()) {
            ArtifactFooter(spec)
        }
    }
}

@Composable
private fun ArtifactFooter(spec: ArtifactFrameSpec) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        ArtifactActionBar(spec.actions, spec.target, ArtifactActionPlace.Footer)
    }
}

/**
 * The card's tap affordance: opens the artifact through the presenter with a
 * descriptive label. Yields a plain [Modifier] when there is no presenter
 * (e.g. previews), no open label, or the card is hosted on the Panel stage.
 */
@Composable
private fun cardOpening(spec: ArtifactFrameSpec): Modifier {
    val services = artifactServices()
    val presenter = services?.presenter
    val stage = LocalArtifactCardStage.current
    val headline = spec.headline
    // An explicit label always wins; a generated one, naming the headline title, is used only when
    // the spec opens on tap and its actions expand.
    val openLabel = spec.openLabel
        ?: if (spec.opensOnTap && spec.actions.expands) {
            text(StringKeys.conversationArtifactsSiteOpenLabel, mapOf("name" to headline.title))
        } else {
            null
        }
    // With any of these missing the card body gets no click handler and no open semantics at all.
    if (presenter == null || openLabel == null || stage == ArtifactCardStage.Panel) return Modifier
    val target = spec.target
    // Blank parts are dropped so no stray separator appears: title "Trip" with caption "" gives
    // "Trip", and with caption "3 items" gives "Trip · 3 items".
    val openSummary = listOf(headline.title, headline.caption)
        .filter { it.isNotBlank() }
        .joinToString(separator = " · ")
    return Modifier
        .clickable(
            onClickLabel = openLabel,
            role = Role.Button,
            onClick = { presenter.open(target.origin, target.members) },
        )
        .semantics { contentDescription = openSummary }
        .testTag("artifact-card-open")
}

// Empty frame content slots
private val frameContentAt44: @Composable ColumnScope.() -> Unit = {}

/**
 * One stored instance, reused wherever this slot is passed; it emits nothing.
 */
private val frameContentAt56: @Composable ColumnScope.() -> Unit = {}
