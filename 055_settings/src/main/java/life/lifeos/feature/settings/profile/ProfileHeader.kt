package life.lifeos.feature.settings.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.device.rememberPhotoPicker
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.strings.StringKeys

/**
 * Profile header: the avatar portrait, rendered from the draft's trimmed
 * display name, and the avatar actions below it.
 */
@Composable
fun ProfileHeader(model: ProfileModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val avatar by model.avatar.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The upload runs in this composition's scope, so it is cancelled if the header leaves
    // composition. The source is read inside upload, not when the picker returns.
    val picker = rememberPhotoPicker { picked: IncomingContent ->
        scope.launch { model.avatar.upload { picked.readAvatarSource() } }
    }
    // Opens the platform picker; reports when no picker is available.
    val pick: () -> Unit = {
        if (!picker.launch()) model.avatar.pickerUnavailable()
    }
    val name = state.draft.trimmedName
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Spacing.step4, bottom = Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The profile's own id seeds the avatar; empty while no profile
        // is loaded.
        val personId = state.profile.value?.id ?: ""
        // Portrait and actions share one pick, so both open the same picker and report the same
        // missing-picker case.
        AvatarPhoto(personId, name, avatar, pick)
        AvatarActions(model.avatar, avatar, pick)
    }
}

/** The portrait alone; tapping it opens the picker. The content
 *  description names the same affordance: it opens the picker. A spinner
 *  shows while busy, unless a removal is in progress. */
@Composable
private fun AvatarPhoto(
    personId: String,
    name: String,
    avatar: AvatarModel.State,
    pick: () -> Unit,
) {
    val label = text(
        StringKeys.peopleAvatarPick,
    )
    Box(
        modifier = Modifier
            .clickable(enabled = !avatar.busy, role = Role.Button, onClick = pick)
            .semantics { contentDescription = label }
            .testTag("avatar-upload-pick"),
        contentAlignment = Alignment.TopStart,
    ) {
        AvatarStamp(
            content = PersonAvatar.content(personId, name, avatar.revision),
            size = AvatarSize.Hero,
        )
        // busy also covers a removal; this check keeps the portrait spinner off while a removal
        // runs.
        if (avatar.busy && avatar.removal == null) {
            Spinner(Modifier.align(Alignment.Center))
        }
    }
}
