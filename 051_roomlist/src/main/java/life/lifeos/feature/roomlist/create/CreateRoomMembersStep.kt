/*
 * Builds the member-picking step of room creation as Compose UI. It reads the draft from the view
 * and the directory state from the model. Typed search text goes to model.updateQuery and only
 * shows up again through draft.query once the view recomposes. RoomCard and the kind label both
 * switch on draft.isGroup, so the icon and the caption always match.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/// The member-picking step: the summary card up top, the strip of chosen
/// members, a search field feeding the query, and the member choices from
/// the directory. The directory is started once per model.
@Composable
internal fun CreateRoomMembersStep(model: CreateRoomModel, view: CreateRoomView) {
    // Collection is tied to the lifecycle, so updates pause while the screen is below the started
    // state, and each new directory value recomposes this step.
    val directory by model.directory.state.collectAsStateWithLifecycle()
    val draft = view.draft

    // Keyed on model, so recompositions from query edits never restart the directory; only a
    // different model instance runs start again.
    LaunchedEffect(model) { model.directory.start() }

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step4)) {
        RoomCard(view = view)

        ChosenStrip(model = model, view = view)

        // The field is controlled: its text is draft.query, so a keystroke appears only after
        // updateQuery changes the draft and a new view arrives.
        SearchField(
            placeholder = text(StringKeys.messengerRoomFieldsMembersPlaceholder),
            text = draft.query,
            onTextChange = model::updateQuery,
            testId = "create-room-search",
        )

        // Gets the same draft and the collected directory snapshot, so the choices redraw on
        // either a query change or a directory update.
        MemberChoices(model = model, directory = directory, draft = draft)
    }
}

/// The room's identity as a small card: the kind of room being made and the
/// name it currently has (the resolved title, or the default group title
/// while that is empty).
@Composable
private fun RoomCard(view: CreateRoomView) {
    val draft = view.draft
    // Merging descendants makes accessibility read the icon and both texts as one node.
    Row(
        Modifier
            .fillMaxWidth()
            .surface()
            .padding(Spacing.step4)
            .semantics(mergeDescendants = true) {}
            .testTag("create-room-card"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(Metrics.avatarXl).background(Palette.bgSubtle, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // takeIf yields null when isGroup is false, so the elvis falls back to CHANNEL; with
            // isGroup true the GROUP icon is used.
            LifeOSIcon(
                IconName.GROUP.takeIf { draft.isGroup } ?: IconName.CHANNEL,
                tint = Palette.inkSecondary,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
            // Only an exactly empty title triggers the fallback; a whitespace-only title is shown
            // as is, and long titles are cut to one line with an ellipsis.
            LifeOSText(
                text = view.resolvedTitle
                    .ifEmpty { text(StringKeys.messengerCreateRoomSheetGroupTitle) },
                style = TextStyle.Title,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            LifeOSText(
                text = text(
                    if (draft.isGroup) StringKeys.messengerCreateRoomKindGroup
                    else StringKeys.messengerCreateRoomKindChannel
                ),
                style = TextStyle.BodyL,
                color = Palette.inkMuted,
            )
        }
    }
}
