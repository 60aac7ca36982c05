/*
 * Draws an artifact's checked UI tree as a card whose width comes from the composition, with
 * template actions below it when any apply. The tree becomes clickable and opens the artifact's
 * origin and members in the presenter, but only when artifact services exist, the action set
 * expands and the card is outside the panel stage. rememberFileRow builds the action row once per
 * origin and member list, and rememberCardLive keeps a live session that shows a new tree only if
 * it passes the grant check again.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.UiLiveOwner

/** Click modifier that opens the tree in the presenter; plain [Modifier] when it can't be opened. */
@Composable
private fun treeOpening(row: ArtifactTemplateRow): Modifier {
    val presenter = artifactServices()?.presenter ?: return Modifier
    // Returning a plain Modifier leaves the tree inert, so both non-expanding sets and the panel
    // stage stay non-clickable.
    if (!row.set.expands || LocalArtifactCardStage.current == ArtifactCardStage.Panel) return Modifier
    val target = row.target
    val accessibilityLabel = text(StringKeys.conversationArtifactsSiteOpenLabel, mapOf("name" to target.origin.artifact.name))
    // Keying on presenter and target keeps one click lambda across recompositions until either
    // changes.
    val onClick = remember(presenter, target) { { presenter.open(target.origin, target.members) } }
    return Modifier.clickable(onClickLabel = accessibilityLabel, role = Role.Button, onClick = onClick)
}

/**
 * Shows the tree with its live session and adds an action row only when template actions exist for
 * the current stage.
 */
@Composable
internal fun ArtifactTreeCard(
    shown: ArtifactTreeShown,
    host: UiTreeHost,
    origin: ArtifactViewing,
    row: ArtifactTemplateRow,
) {
    Column(
        modifier = Modifier.width(ArtifactCardWidth.current),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // The revision falls back to the artifact's sha256 when uiRevision is null.
        UiTreeCardView(
            tree = shown.tree,
            host = host,
            modifier = Modifier.fillMaxWidth().then(treeOpening(row)),
            revision = origin.uiRevision ?: origin.artifact.sha256,
            live = shown.live,
        )
        // Actions are interactive everywhere except in the panel stage.
        if (row.set.itemsAt(
                ArtifactActionPlace.Template,
                LocalArtifactCardStage.current != ArtifactCardStage.Panel,
            )
                .isNotEmpty()
        ) {
            // The row appears only if itemsAt returns items for the template place, so no empty
            // strip is laid out.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ArtifactActionBar(row.set, row.target, ArtifactActionPlace.Template)
            }
        }
    }
}

/** Remembers the live session of one artifact card; each new tree is rechecked against [grants]. */
@Composable
fun rememberCardLive(origin: ArtifactViewing, tree: CheckedUiTree, grants: UiTreeGrants): UiLiveSession? = rememberUiLiveSession(
    owner = UiLiveOwner.Artifact(origin.artifact.id),
    roomId = origin.roomId,
    tree = tree,
    check = remember(grants) { { again: UiTree -> (UiTreeCheck.verdict(again, grants) as? UiTreeVerdict.Drawable)?.tree } },
)

/** Remembers the action row for a file artifact. */
@Composable
fun rememberFileRow(origin: ArtifactViewing, members: List<RoomArtifact>? = emptyList()): ArtifactTemplateRow = remember(origin, members) { ArtifactTemplateRow(treeActionSet(origin.artifact), ArtifactActionTarget(origin, members.orEmpty())) }

/**
 * Structured artifacts get ArtifactActionSet.None, and every other display kind gets the set built
 * from the artifact itself.
 */
internal fun treeActionSet(artifact: RoomArtifact): ArtifactActionSet = if (ArtifactDisplay.of(artifact) == ArtifactDisplay.Structured) ArtifactActionSet.None else ArtifactActionSet.of(artifact)
