package life.lifeos.feature.settings.facerecognition

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.FaceRecognitionProfile
import life.lifeos.core.contracts.FaceRecognitionProfileStatus
import life.lifeos.core.contracts.FaceRecognitionSubject
import life.lifeos.core.contracts.FaceRecognizer
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.strings.StringKeys

/**
 * The two record sections of the face recognition settings: the faces kept on
 * record, and the people who may recognise the user. Each row's trailing button
 * asks the model to confirm the operation that section performs.
 *
 * Rendering only; the operations themselves are the model's.
 */

/** The faces on record. Each row shows the person, then who the profile is for
 *  and where it stands. */
@Composable
internal fun KnownSection(model: FaceRecognitionModel, profiles: List<FaceRecognitionProfile>, busy: Boolean) {
    SectionCard(Modifier.testTag("settings-face-known"), text(StringKeys.settingsFaceRecognitionKnown)) {
        if (profiles.isEmpty()) {
            EmptyLine(text(StringKeys.settingsFaceRecognitionKnownEmpty), "settings-face-known-empty")
        }
        // Every delete button is disabled while busy, so no second confirmation can be asked for
        // while an operation runs.
        profiles.forEach { profile ->
            val person = profile.person
            // A profile with no linked person keys its avatar by the profile's own id and has no
            // avatar revision. All rows share one test tag; the delete button's tag carries the
            // profile id, so tests can reach a single row's control.
            FaceRow(
                FaceRowContent(
                    avatar = PersonAvatar.content(person?.id ?: profile.id, profile.displayName, person?.avatarRevision),
                    name = profile.displayName,
                    sub = profileLine(profile),
                    testId = "settings-face-profile",
                ),
                FaceRowAction(
                    title = text(StringKeys.settingsFaceRecognitionDelete),
                    label = text(StringKeys.settingsFaceRecognitionDeleteLabel, mapOf("name" to profile.displayName)),
                    testId = "settings-face-profile-delete-${profile.id}",
                    enabled = !busy,
                ) { model.ask(FaceRecognitionModel.Confirming.Forget(profile)) },
            )
        }
    }
    // Note about a guest's voice, shown below the list of faces.
    InfoNote(
        text(StringKeys.settingsFaceRecognitionGuestVoice),
        modifier = Modifier.testTag("settings-face-guest-voice"),
    )
}

/** The people who may recognise the user; each row's button withdraws that
 *  permission after confirmation. */
@Composable
internal fun RecognizedBySection(model: FaceRecognitionModel, recognizers: List<FaceRecognizer>, busy: Boolean) {
    SectionCard(Modifier.testTag("settings-face-recognized-by"), text(StringKeys.settingsFaceRecognitionRecognizedBy)) {
        if (recognizers.isEmpty()) {
            EmptyLine(text(StringKeys.settingsFaceRecognitionRecognizedByEmpty), "settings-face-recognized-by-empty")
        }
        recognizers.forEach { recognizer ->
            val owner = recognizer.owner
            // Recognizer rows are keyed by the owner's id for both the avatar and the revoke tag.
            // Their status comes from hasFace alone and has no pending state.
            FaceRow(
                FaceRowContent(
                    avatar = PersonAvatar.content(owner.id, owner.displayName, owner.avatarRevision),
                    name = owner.displayName,
                    sub = text(
                        if (recognizer.hasFace) StringKeys.settingsFaceRecognitionStatusReady
                        else StringKeys.settingsFaceRecognitionStatusNoFace
                    ),
                    testId = "settings-face-recognizer",
                ),
                FaceRowAction(
                    title = text(StringKeys.settingsFaceRecognitionRevoke),
                    label = text(StringKeys.settingsFaceRecognitionRevokeLabel, mapOf("name" to owner.displayName)),
                    testId = "settings-face-recognizer-revoke-${owner.id}",
                    enabled = !busy,
                ) { model.ask(FaceRecognitionModel.Confirming.Withdraw(recognizer)) },
            )
        }
    }
}

/** One line saying who the profile is for and where it stands, joined as
 *  "subject · state". An unknown subject yields the state alone. */
@Composable
private fun profileLine(profile: FaceRecognitionProfile): String {
    val state = when {
        // Pending is checked before hasFace, so a pending profile reads as pending even when a
        // face is already stored.
        profile.status == FaceRecognitionProfileStatus.Pending -> text(StringKeys.settingsFaceRecognitionStatusPending)
        profile.hasFace -> text(StringKeys.settingsFaceRecognitionStatusReady)
        else -> text(StringKeys.settingsFaceRecognitionStatusNoFace)
    }
    val who = when (profile.subject) {
        FaceRecognitionSubject.Guest -> text(StringKeys.settingsFaceRecognitionSubjectGuest)
        FaceRecognitionSubject.Oneself -> text(StringKeys.settingsFaceRecognitionSubjectSelf)
        else -> return state
    }
    // For example, a guest profile that is ready reads as the guest label, a middle dot, then the
    // ready label.
    return "$who · $state"
}

/**
 * A person's avatar, the name beside it, a status line, and the one control
 * that acts on that person. Both record sections draw their rows this way.
 */
@Composable
private fun FaceRow(content: FaceRowContent, action: FaceRowAction) {
    // The minimum height keeps rows at the action row height even when both text lines are short.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.actionRowHeight)
            .padding(start = Spacing.step4, end = Spacing.step2)
            .testTag(content.testId),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(content = content.avatar, size = AvatarSize.Xl)
        // The name/status column takes the remaining width beside the button.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            // The name keeps to one line and the status to two, both ellipsized, so long text
            // cannot push the button out of the row.
            LifeOSText(content.name, style = TextStyle.LabelXl, color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            LifeOSText(content.sub, style = TextStyle.Label, color = Palette.inkMuted, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // The button's spoken name is the full label naming the person.
        LifeOSButton(
            title = action.title,
            onClick = action.onClick,
            enabled = action.enabled,
            size = ButtonSize.Compact,
            kind = ButtonKind.Text,
            testId = action.testId,
            modifier = Modifier.semantics { contentDescription = action.label },
        )
    }
}

/** The line shown in a section whose list is empty. */
@Composable
private fun EmptyLine(message: String, testId: String) {
    // The start padding matches the rows' start padding, so the empty message lines up with where
    // names would sit.
    LifeOSText(
        text = message,
        style = TextStyle.Body,
        color = Palette.inkSecondary,
        modifier = Modifier.fillMaxWidth().padding(Spacing.step4).testTag(testId),
    )
}
