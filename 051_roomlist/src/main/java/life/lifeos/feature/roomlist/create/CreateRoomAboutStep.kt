/*
 * Draws the about step of the room creation wizard from a CreateRoomView snapshot and sends edits
 * back to CreateRoomModel. The draft's isGroup flag picks one of two layouts. Title and
 * description text fields read their values from the draft and report changes through the model's
 * update methods. Once the draft has a created value, both fields are disabled. For channels, a
 * preview card repeats the resolved title and the description so the user sees the result as they
 * type.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.HeroIcon
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomDraftRules

/**
 * About step of room creation: title and description, the same shape for
 * groups and channels. Groups add the photo picker above the title and the
 * member list below; channels show a hero icon, a small preview card and
 * the next-step note.
 *
 * @param model Wizard state holder.
 * @param view View of the current draft.
 */
@Composable
fun ColumnScope.CreateRoomAboutStep(
    model: CreateRoomModel,
    view: CreateRoomView,
) {
    val draft = view.draft
    val isGroup = draft.isGroup
    // Editing is allowed only while draft.created is null. After that the fields still render
    // their text but no longer accept input.
    val editable = draft.created == null

    if (isGroup) {
        // The picker takes its photo handle from the model and its displayed state from the view,
        // so changes go through the model and come back in the next view.
        RoomPhotoPicker(
            photo = model.photo,
            state = view.photo,
        )
    } else {
        HeroIcon(IconName.CHANNEL, modifier = Modifier.align(Alignment.CenterHorizontally))
    }

    LabeledField(label = text(if (isGroup) StringKeys.messengerGroupAboutTitle else StringKeys.messengerChannelAboutTitle)) {
        // remember(model) keeps one bound reference per model instance. Without it, each
        // recomposition would create a new callback object for the text field.
        LifeOSTextField(
            text = draft.title,
            onTextChange = remember(model) { model::updateTitle },
            testId = "create-room-title",
            placeholder = text(if (isGroup) StringKeys.messengerGroupAboutTitlePlaceholder else StringKeys.messengerChannelAboutTitlePlaceholder),
            accessories = FieldAccessories(clearable = true),
            enabled = editable,
        )
    }
    // For groups the description label has its own key. For channels it reuses the generic
    // optional-description label from the native create-room strings.
    LabeledField(label = text(if (isGroup) StringKeys.messengerGroupAboutDescription else StringKeys.nativeCreateRoomDescriptionOptional)) {
        LifeOSTextEditor(
            text = draft.description,
            onTextChange = remember(model) { model::updateDescription },
            testId = "create-room-description",
            placeholder = text(if (isGroup) StringKeys.messengerGroupAboutDescriptionPlaceholder else StringKeys.messengerChannelAboutDescriptionPlaceholder),
            enabled = editable,
        )
    }

    if (isGroup) {
        GroupAboutMembers(view = view)
    } else {
        // The preview title comes from view.resolvedTitle rather than draft.title, while the
        // description is passed through raw, so the card's own empty-title fallback only applies
        // when resolvedTitle is empty.
        ChannelPreview(title = view.resolvedTitle, description = draft.description)
        InfoNote(text(StringKeys.nativeCreateRoomNextStepNote))
    }
}

/**
 * Channel preview card: channel icon, title (placeholder when empty) and
 * optional description.
 */
@Composable
private fun ChannelPreview(title: String, description: String) {
    // mergeDescendants makes the whole card one accessibility node, so it is read as a single
    // item. The test tag lets UI tests find it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface()
            .padding(Spacing.step4)
            .semantics(mergeDescendants = true) {}
            .testTag("create-channel-preview"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(text(StringKeys.nativeCreateRoomPreview), style = TextStyle.Section, color = Palette.inkMuted)
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circular avatar slot, sized by Metrics.avatarXl, always shows the channel icon,
            // since the draft has no channel photo here.
            Box(
                modifier = Modifier
                    .size(Metrics.avatarXl)
                    .background(Palette.bgSubtle, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                LifeOSIcon(IconName.CHANNEL, tint = Palette.inkSecondary)
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
                horizontalAlignment = Alignment.Start,
            ) {
                // An empty title falls back to the placeholder text and is drawn in inkFaint. For
                // example, "" shows the placeholder faintly, while "News" shows "News" in ink, cut
                // to one line.
                val shownTitle = title.ifEmpty { text(StringKeys.messengerChannelAboutTitlePlaceholder) }
                LifeOSText(
                    text = shownTitle,
                    style = TextStyle.Title,
                    color = if (title.isEmpty()) Palette.inkFaint else Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The description line is drawn only when RoomDraftRules.optional returns non-null
                // for it, and it is capped at two lines with an ellipsis.
                RoomDraftRules.optional(description)?.let { desc ->
                    LifeOSText(
                        text = desc,
                        style = TextStyle.BodyL,
                        color = Palette.inkMuted,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
