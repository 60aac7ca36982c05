/*
 * Shows the avatar edit controls and a live preview card of the profile being edited.
 * AvatarActions gets an AvatarModel.State snapshot from its caller and sends taps to the model,
 * running removal and retry in a composition-scoped coroutine. ProfilePreviewCard collects the
 * profile state and the avatar state from ProfileModel, so the card redraws when the draft name,
 * handle check or avatar revision changes.
 */
package life.lifeos.feature.settings.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.format.HandleCheck
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.surface

@Composable
fun AvatarActions(
    model: AvatarModel,
    state: AvatarModel.State,
    pick: () -> Unit,
) {
    // Coroutines launched from this scope are cancelled when AvatarActions leaves composition, so
    // a removal or retry started here stops if the controls are removed.
    val scope = rememberCoroutineScope()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.Top,
    ) {
        // Change stays on screen but is disabled while state.busy is true, so a new pick cannot
        // begin during another avatar operation.
        LifeOSButton(
            title = text(StringKeys.peopleAvatarChange),
            testId = "avatar-upload-change",
            onClick = pick,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            icon = IconName.CAMERA,
            enabled = !state.busy,
        )
        // Remove is offered only when the state carries a revision, and a tap only asks for
        // removal, so nothing is deleted before the dialog is confirmed.
        if (state.revision != null) {
            LifeOSButton(
                title = text(StringKeys.peopleAvatarRemoveLabel),
                testId = "avatar-upload-remove",
                onClick = model::askRemoval,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                icon = IconName.TRASH,
                enabled = !state.busy,
            )
        }
    }
    // The dialog is shown whenever state.removal is non-null, and it stays up until the model
    // clears that value through remove or cancelRemoval.
    state.removal?.let {
        AvatarRemovalDialog(
            removal = it,
            onRemove = { scope.launch { model.remove() } },
            onCancel = model::cancelRemoval,
        )
    }
    // Retry needs a retryable value and an idle model, so it is hidden, not disabled, while a
    // retry runs.
    if (state.retryable != null && !state.busy) {
        LifeOSButton(
            title = text(StringKeys.peopleAvatarRetry),
            testId = "profile-avatar-retry",
            onClick = { scope.launch { model.retry() } },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            icon = IconName.ROTATE,
        )
    }
}


@Composable
fun ProfilePreviewCard(model: ProfileModel) {
    // Both flows are collected with the lifecycle, so collection pauses while the screen is below
    // the started state.
    val state by model.state.collectAsStateWithLifecycle()
    val avatarState by model.avatar.state.collectAsStateWithLifecycle()
    val draft = state.draft
    // The preview uses the trimmed name, so leading or trailing spaces in the draft never appear
    // on the card.
    val name = draft.trimmedName
    // The safe cast gives null for every check result other than Valid, which hides the handle
    // line below.
    val handleValid = draft.handleCheck as? HandleCheck.Valid
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        // Reads the whole preview as a single accessibility node.
        modifier = Modifier
            .semantics(mergeDescendants = true) {}
            .testTag("profile-preview"),
    ) {
        LifeOSText(
            text = text(StringKeys.nativeProfilePreview),
            style = TextStyle.LabelXl,
            color = Palette.inkSecondary,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .surface()
                .padding(Spacing.step4),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The id falls back to an empty string while the profile value is null, and the
            // revision comes from avatar state, so the stamp changes as soon as the avatar
            // changes.
            AvatarStamp(
                content = PersonAvatar.content(
                    id = state.profile.value?.id.orEmpty(),
                    name = name,
                    revision = avatarState.revision,
                ),
                size = AvatarSize.Xl,
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
            ) {
                // One line with an ellipsis keeps a long name from making the card taller.
                LifeOSText(
                    text = name,
                    style = TextStyle.LabelXl,
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A valid handle such as "jo" is shown as "@jo" and is cut to one line in the same
                // way as the name.
                handleValid?.let { valid ->
                    LifeOSText(
                        text = "@${valid.handle}",
                        style = TextStyle.Label,
                        color = Palette.inkMuted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
