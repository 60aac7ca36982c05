/*
 * Builds the action and alias sections of a person card, with every action handed to
 * PersonCardModel. Suspend calls run in a coroutine scope remembered by each composable, and
 * state.busy disables the controls while a call is in flight. Contact removal goes through a
 * confirmation dialog that is opened by a local flag. The dialog closes itself only when
 * removeContact leaves no failure in the model's state.
 */
package life.lifeos.feature.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.people.ContactRemoval
import life.lifeos.core.featurekit.people.ContactRemovalDialog
import life.lifeos.core.featurekit.people.FaceRecognitionRow
import life.lifeos.core.strings.StringKeys

@Composable
fun PersonCardActions(model: PersonCardModel, state: PersonCardModel.State, facts: PersonCardFacts, blocked: Boolean) {
    // Returns before any remember call when no action is allowed, so the whole card is left out
    // rather than drawn empty.
    if (!facts.canCopyHandle && !facts.canKeepContact && !facts.canBlock) return
    val scope = rememberCoroutineScope()
    val copy = rememberClipboardCopy()
    // Keyed on the person id, so moving to another person resets the dialog to closed.
    var removing by androidx.compose.runtime.remember(facts.person.id) { mutableStateOf(false) }
    val copyTitle = text(StringKeys.conversationPersonCardCopyHandle)
    val removeTitle = text(StringKeys.conversationPersonCardRemoveContact)
    val addTitle = text(StringKeys.conversationPersonCardAddContact)
    SectionCard {
        if (facts.canCopyHandle) {
            MenuRow(title = copyTitle, testId = "person-card-copy", icon = IconName.COPY, onClick = { model.copyHandle(copy) })
        }
        // The add row and the remove row both require canKeepContact and are split by inContacts,
        // so at most one of them appears.
        if (facts.canKeepContact && !facts.person.inContacts) {
            MenuRow(
                title = addTitle,
                testId = "person-card-contact-add",
                icon = IconName.USER_PLUS,
                enabled = !state.busy,
                onClick = { scope.launch { model.addContact() } },
            )
        }
        if (facts.canBlock) BlockRow(model, blocked)
        // Drawn whatever the flags are, but only once the early return above has been passed.
        FaceRecognitionRow(model.face)
        if (facts.canKeepContact && facts.person.inContacts) {
            MenuRow(
                title = removeTitle,
                testId = "person-card-contact-remove",
                icon = IconName.TRASH,
                destructive = true,
                enabled = !state.busy,
                onClick = { removing = true },
            )
        }
    }
    // The dialog sits outside the SectionCard, and its close callback clears the flag that opened
    // it.
    if (removing) RemovalConfirmation(model, state, facts) { removing = false }
}

@Composable
private fun RemovalConfirmation(model: PersonCardModel, state: PersonCardModel.State, facts: PersonCardFacts, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Marks whether the user pressed remove in this dialog. A failure already in state before that
    // press, or one seen while busy, is therefore not shown. Keying on the person id resets it for
    // each person.
    val attempted = androidx.compose.runtime.remember(facts.person.id) { mutableStateOf(false) }
    val display = ContactRemoval(facts.shownName, state.busy, state.failure?.takeIf { attempted.value && !state.busy })
    ContactRemovalDialog(
        removal = display,
        onRemove = {
            attempted.value = true
            scope.launch {
                model.removeContact()
                // Reads model.state.value after the suspend call, because the state parameter was
                // captured before it ran. On failure the dialog stays open and shows the error.
                if (model.state.value.failure == null) onClose()
            }
        },
        onCancel = onClose,
    )
}

@Composable
private fun BlockRow(model: PersonCardModel, blocked: Boolean) {
    // blockBusy holds the id of the person whose block call is running. This row is disabled only
    // when that id equals this card's personId.
    val busy by model.blockBusy.collectAsStateWithLifecycle()
    // The current blocked value picks the label and test id, and only the block action, not
    // unblock, gets destructive styling.
    val title = text(if (blocked) StringKeys.peopleBlockUnblock else StringKeys.peopleBlockAction)
    MenuRow(
        title = title,
        testId = if (blocked) "person-card-unblock" else "person-card-block",
        icon = IconName.LOCK,
        destructive = !blocked,
        enabled = busy != model.personId,
        onClick = { model.askBlock(blocked) },
    )
}

/** Edits the contact's alias; saved from the keyboard's Done action or the save button. */
@Composable
fun ContactAliasSection(model: PersonCardModel, state: PersonCardModel.State, placeholder: String) {
    val scope = rememberCoroutineScope()
    // Launches saveAlias and returns Unit, so the same lambda fits both the button's onClick and
    // the keyboard's onDone.
    val save = { scope.launch { model.saveAlias() }; Unit }
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        LifeOSText(text(StringKeys.messengerContactsCardAliasLabel), TextStyle.LabelXl, color = Palette.inkSecondary)
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2), verticalAlignment = Alignment.CenterVertically) {
            LifeOSTextField(
                placeholder = placeholder,
                text = state.aliasDraft,
                onTextChange = { if (!state.busy) model.editAlias(it) },
                testId = "contact-card-alias",
                modifier = Modifier.weight(1f),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { save() }),
                accessories = FieldAccessories(clearable = true),
            )
            // Enabled only when aliasChanged is true, for example after the draft differs from the
            // saved alias, and it shows progress while busy.
            LifeOSButton(
                title = text(StringKeys.commonSave),
                onClick = save,
                kind = ButtonKind.Text,
                testId = "contact-card-alias-save",
                size = ButtonSize.Compact,
                busy = state.busy,
                enabled = state.aliasChanged,
            )
        }
    }
}
