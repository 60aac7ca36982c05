/*
 * Renders a contact's card sheet and, over it, a rename sheet or a removal confirmation, all drawn
 * from ContactsModel state. ContactDialogs turns model calls into the lambdas of
 * ContactDialogActions; each lambda runs in a coroutine and closes the card only if the model
 * reports no failure afterwards. ContactActionsView chooses what to show from two local flags,
 * renaming and removing. Both flags are keyed to the contact id. A non-null pendingId in the state
 * disables the card's rows and stops the sheets from being dismissed.
 */
package life.lifeos.feature.contacts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.people.ContactRemoval
import life.lifeos.core.featurekit.people.ContactRemovalDialog
import life.lifeos.core.featurekit.people.FaceRecognitionRow
import life.lifeos.core.strings.StringKeys

/**
 * Maximum alias length in code points, not UTF-16 chars. The rename field enforces it as the user
 * types, so pasting 70 code points keeps only the first 64.
 */
private const val ALIAS_LIMIT = 64

/** The contact card: rename, talk, face recognition and removal. Each move closes the card once it
 * succeeds. */
@Composable
fun ContactDialogs(model: ContactsModel, contact: ContactSummary, onClose: () -> Unit) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Built once per contact, so recomposition does not reset the switch while it loads.
    val face = remember(contact.id) { model.faceSwitch(contact.id) }
    // Keyed on the switch instance, so load runs once for each contact id, and a new contact gets
    // a fresh switch and a fresh load.
    LaunchedEffect(face) { face.load() }
    // After each suspend call returns, the lambdas read model.state.value directly to get the
    // model's current failure. A failed move leaves the card open with the error shown.
    ContactActionsView(
        contact,
        state,
        ContactDialogActions(
            rename = { alias -> scope.launch { model.rename(contact, alias); if (model.state.value.failure == null) onClose() } },
            talk = { scope.launch { model.talk(contact.id); if (model.state.value.failure == null) onClose() } },
            remove = { scope.launch { model.remove(contact); if (model.state.value.failure == null) onClose() } },
            close = onClose,
            face = face,
        ),
    )
}

@Composable
fun ContactActionsView(
    contact: ContactSummary,
    state: ContactsModel.State,
    actions: ContactDialogActions,
) {
    // Keyed to the contact id, so opening another contact starts with neither the rename sheet nor
    // the confirmation showing.
    var renaming by remember(contact.id) { mutableStateOf(false) }
    var removing by remember(contact.id) { mutableStateOf(false) }
    // True when any move is pending, not only one for this contact.
    val busy = state.pendingId != null
    // While removal is being confirmed, the confirmation replaces the card.
    if (removing) {
        // Returning early means the card sheet is not composed at all. Cancelling clears the flag
        // and brings the card back. A confirmed removal that succeeds closes everything through
        // actions.remove.
        RemovalConfirmation(contact, state, actions, onCancel = { removing = false })
        return
    }
    // The sheet cannot be dismissed while a move is pending.
    LifeOSSheet(
        onDismiss = actions.close,
        dismissible = !busy,
        head = SheetHead(ContactIndex.name(contact), handleCaption(contact.handle)),
    ) {
        Column(Modifier.formListColumn()) {
            // Only sets the flag, and the rename sheet is then composed after the card sheet
            // below.
            ListRow(text(StringKeys.nativeContactsCardAlias), "contact-card-rename",
                { renaming = true },
                leading = RowLeading.Icon(IconName.PENCIL),
                trailing = RowTrailing.Value(contact.alias.orEmpty()), enabled = !busy)
            ListRow(text(StringKeys.messengerContactsCardTalk), "contact-card-talk", actions.talk,
                leading = RowLeading.Icon(IconName.BUBBLE_ROUND), trailing = RowTrailing.Chevron, enabled = !busy)
            // The face row appears only when actions supplies a switch, and ContactDialogs always
            // supplies one.
            actions.face?.let { FaceRecognitionRow(it) }
            ListRow(text(StringKeys.messengerContactsCardRemove), "contact-card-remove",
                { removing = true }, tone = RowTone.Danger,
                leading = RowLeading.Icon(IconName.TRASH), enabled = !busy)
            // Shows the latest failure from any move on the card itself.
            state.failure?.let { InlineStatus(LocalLocalizer.current.message(it), Modifier.padding(Spacing.step4), InlineStatusTone.Error) }
        }
    }
    // Its own close only clears the flag, leaving the card open. A successful save closes the
    // whole card through actions.rename.
    if (renaming) ContactRename(contact, state, actions, onClose = { renaming = false })
}

@Composable
private fun RemovalConfirmation(
    contact: ContactSummary,
    state: ContactsModel.State,
    actions: ContactDialogActions,
    onCancel: () -> Unit,
) {
    // A failure is shown only after this dialog asked for the removal and it is no longer pending.
    var attempted by remember(contact.id) { mutableStateOf(false) }
    // Unlike the card's busy, this is true only while this contact's own move is pending.
    val busy = state.pendingId == contact.id
    // A failure from an earlier move is hidden when the dialog opens, because attempted starts
    // false.
    ContactRemovalDialog(
        ContactRemoval(ContactIndex.name(contact), busy,
            if (attempted && !busy) state.failure else null),
        onRemove = { attempted = true; actions.remove() },
        onCancel = onCancel,
    )
}

@Composable
private fun ContactRename(
    contact: ContactSummary,
    state: ContactsModel.State,
    actions: ContactDialogActions,
    onClose: () -> Unit,
) {
    // Starts from the stored alias, or empty when there is none.
    var alias by remember(contact.id) { mutableStateOf(contact.alias.orEmpty()) }
    LifeOSSheet(onDismiss = onClose,
        dismissible = state.pendingId == null,
        head = SheetHead(text(StringKeys.messengerContactsRenameTitle))) {
        // Save is enabled only when the trimmed alias differs from the current one.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = (LocalSheetKind.current ?: SheetKind.Sheet).gutter),
        ) {
            // Edits are ignored while a move is pending, so the text cannot change during a save.
            // Long input is clipped to ALIAS_LIMIT code points.
            LifeOSTextField(text(StringKeys.messengerContactsRenameLabel), alias,
                { value -> if (state.pendingId == null) alias = value.takeCodePoints(ALIAS_LIMIT) }, "contact-card-alias")
            // Both sides map blank-after-trim to null before comparing. So "  " against no alias
            // is disabled, "Ann " against "Ann" is disabled, and "" against "Bob" is enabled,
            // which clears the alias. The value sent to rename is the untrimmed text.
            LifeOSButton(text(StringKeys.commonSave), "contact-card-alias-save",
                { actions.rename(alias) },
                busy = state.pendingId != null, fullWidth = true,
                enabled = alias.trim().ifEmpty { null } != contact.alias?.trim()?.ifEmpty { null })
            // The failure is shown inside the rename sheet as well, since that sheet sits over the
            // card.
            state.failure?.let { InlineStatus(LocalLocalizer.current.message(it), tone = InlineStatusTone.Error) }
        }
    }
}

/** The prefix of [this] holding at most [limit] code points, so a surrogate pair is never split. */
private fun String.takeCodePoints(limit: Int): String =
    if (codePointCount(0, length) <= limit) this else substring(0, offsetByCodePoints(0, limit))
