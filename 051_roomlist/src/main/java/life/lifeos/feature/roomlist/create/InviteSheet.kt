/*
 * Draws the invite sheet from the state that InviteModel publishes. It has two phases, chosen by
 * whether state.sentTo is null: first an email form with a submit button, then a confirmation that
 * names the address and offers Done or Again. InviteSheet collects the state and passes it down to
 * InviteContent, which picks both the body and the footer buttons. InviteFooter then lays those
 * buttons out in one of two ways, depending on whether LocalSheetKind reports a modal or a
 * full-screen sheet. While state.sending is true, the sheet blocks dismissal, back and edits to
 * the field.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetControl
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * Sends an invite to one email address. Once it is sent, the sheet offers to finish or to invite
 * another address.
 */
@Composable
fun InviteSheet(
    model: InviteModel,
    onDismiss: () -> Unit,
) {
    // The state is collected in a lifecycle-aware way, so each new emission from the model
    // recomposes the whole sheet.
    val state by model.state.collectAsStateWithLifecycle()
    // A non-null sentTo switches the title, the back handler, the body and the footer all together
    // to the confirmation phase.
    val sentTo = state.sentTo
    LifeOSSheet(
        onDismiss = onDismiss,
        modifier = Modifier.testTag("invite-dialog"),
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(
            title = text(if (sentTo == null) StringKeys.messengerInviteTitle else StringKeys.messengerInviteSent),
            // Back is offered only until the invite is sent, and does nothing while sending.
            onBack = if (sentTo == null) {
                { if (!state.sending) onDismiss() }
            } else {
                // Once the invite is sent, no back handler is passed, so the user leaves through
                // Done (control::close) or by dismissing the sheet.
                null
            },
            closeTestId = "invite-close",
            backTestId = "invite-back",
        ),
        dismissible = !state.sending,
    ) { control ->
        InviteContent(model, state, control)
    }
}

/**
 * This is a ColumnScope extension so that its body can use weight inside the sheet's column.
 */
@Composable
private fun ColumnScope.InviteContent(
    model: InviteModel,
    state: InviteModel.State,
    control: SheetControl,
) {
    val sentTo = state.sentTo
    // The sheet kind is read here and again in InviteFooter, so the body and the footer always
    // agree on the layout.
    val modal = LocalSheetKind.current == SheetKind.Modal
    // Full screen, the body fills the space above the footer; in a modal it only takes what it needs.
    Column(
        modifier = Modifier
            .weight(1f, fill = !modal)
            .verticalScroll(rememberScrollState())
            .formListColumn(),
    ) {
        // The lead text follows the phase: a general lead before sending, and a sent lead that
        // names the address afterwards.
        ListParagraph(
            if (sentTo == null) {
                text(StringKeys.messengerInviteLead)
            } else {
                // The map key "email" must match the placeholder in the localized string, or the
                // address will not be substituted.
                text(StringKeys.messengerInviteSentLead, mapOf("email" to sentTo))
            },
        )
        if (sentTo == null) {
            InviteField(model, state)
        }
    }

    // The footer sits outside the scrolling column, so its buttons stay in place while the body
    // scrolls.
    if (sentTo == null) {
        // The submit button shows busy while sending and is enabled only when the model reports
        // canSubmit.
        InviteFooter(
            primary = InviteButton(
                text(StringKeys.messengerInviteSubmit),
                "invite-submit",
                model::submit,
                busy = state.sending,
                enabled = state.canSubmit,
            ),
        )
    } else {
        // After sending, Done closes the sheet through its control, and Again hands back to the
        // model through model.again.
        InviteFooter(
            primary = InviteButton(text(StringKeys.messengerInviteDone), "invite-done", control::close),
            secondary = InviteButton(text(StringKeys.messengerInviteAgain), "invite-again", model::again),
        )
    }
}

@Composable
private fun InviteField(
    model: InviteModel,
    state: InviteModel.State,
) {
    // A refusal from the model is turned into localized text here; it stays null when there is no
    // refusal.
    val refusal = state.refusal?.let { LocalLocalizer.current.message(it) }
    Column(
        modifier = Modifier.padding(
            start = Spacing.step4,
            top = Spacing.step2,
            end = Spacing.step4,
            bottom = Spacing.step4,
        ),
    ) {
        LabeledField(
            label = text(StringKeys.messengerInviteEmail),
        ) {
            // Field edits go straight to model.updateEmail. The keyboard's Send action calls
            // model.submit directly, so it does not pass through the button's enabled or busy
            // state.
            LifeOSTextField(
                placeholder = text(StringKeys.authLoginEmailPlaceholder),
                text = state.email,
                onTextChange = model::updateEmail,
                testId = "invite-email",
                error = when {
                    // An invalid address takes priority over a refusal. For example, if both are
                    // set, only the invalid-email message is shown.
                    state.addressInvalid -> text(StringKeys.errorsInvalidEmail)
                    else -> refusal
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Send,
                ),
                keyboardActions = KeyboardActions(onSend = { model.submit() }),
                enabled = !state.sending,
            )
        }
    }
}

/** In a modal the buttons sit in the sheet's footer row; full screen they are stacked at full width. */
@Composable
private fun InviteFooter(
    primary: InviteButton,
    secondary: InviteButton? = null,
) {
    // In a modal, the weighted spacer pushes the buttons to the end of the footer row, with the
    // secondary button placed before the primary one.
    if (LocalSheetKind.current == SheetKind.Modal) {
        SheetFooter {
            Spacer(Modifier.weight(1f))
            if (secondary != null) FooterButton(secondary, ButtonKind.Secondary, fullWidth = false)
            FooterButton(primary, ButtonKind.Primary, fullWidth = false)
        }
        // This return keeps the stacked full-screen layout from also being drawn under the modal
        // row.
        return
    }
    Column(
        modifier = Modifier
            .formColumn()
            .padding(start = Spacing.step4, top = Spacing.step3, end = Spacing.step4, bottom = Spacing.step5),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // In full-screen mode the primary button is stacked first, on top, with the secondary
        // button below it.
        FooterButton(primary, ButtonKind.Primary, fullWidth = true)
        if (secondary != null) {
            FooterButton(secondary, ButtonKind.Secondary, fullWidth = true)
        }
    }
}

/**
 * Groups what one footer button needs. busy and enabled have defaults, so the two buttons shown
 * after sending are always enabled and never busy.
 */
private data class InviteButton(
    val title: String,
    val testId: String,
    val onClick: () -> Unit,
    val busy: Boolean = false,
    val enabled: Boolean = true,
)

/**
 * The footer decides the kind and the width; everything else is copied unchanged from the
 * InviteButton.
 */
@Composable
private fun FooterButton(
    button: InviteButton,
    kind: ButtonKind,
    fullWidth: Boolean,
) {
    LifeOSButton(
        title = button.title,
        testId = button.testId,
        onClick = button.onClick,
        kind = kind,
        busy = button.busy,
        fullWidth = fullWidth,
        enabled = button.enabled,
    )
}
