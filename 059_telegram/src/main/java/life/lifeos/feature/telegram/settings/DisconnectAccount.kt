/*
 * Renders the confirmation sheet for disconnecting a Telegram account. The text helpers choose a
 * title and body: DisconnectFromFolder formats the account name, disconnectText builds a
 * DisconnectText from it, and DisconnectAccount passes that to DisconnectSheet. DisconnectAccount
 * keeps one DisconnectModel per services and account id and collects its state. DisconnectSheet
 * shows the body, any failure, and cancel and confirm buttons. The confirm button passes the
 * sheet's own close function to model.disconnect, and while the state is busy the sheet cannot be
 * dismissed or cancelled.
 */
package life.lifeos.feature.telegram.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.TelegramAccountIdentity
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Title and consequence text for the sheet confirming a Telegram account
 * disconnect; the body names the account when one is given.
 */
fun disconnectText(localizer: Localizer, origin: DisconnectOrigin, account: String?): DisconnectText {
    // The Folder origin uses the plain disconnect title, and every other origin uses the
    // account-specific title.
    val title = localizer.text(
        if (origin == DisconnectOrigin.Folder)
            StringKeys.telegramSettingsDisconnect
        else StringKeys.telegramSettingsDisconnectAccount,
    )
    val consequence = if (origin == DisconnectOrigin.Folder) {
        StringKeys.telegramSettingsDisconnectNamedConsequence
    } else {
        StringKeys.telegramSettingsDisconnectAccountConsequence
    }
    // With a name, the consequence key is filled with the account placeholder; if that lookup
    // returns null, the generic consequence is used, as it also is when no name is given.
    val body = if (account != null) {
        localizer.text(consequence, mapOf("account" to account))
            ?: localizer.text(StringKeys.telegramSettingsDisconnectConsequence)
    } else {
        localizer.text(StringKeys.telegramSettingsDisconnectConsequence)
    }
    return DisconnectText(title, body)
}

/** "Name (@username)", or whichever of the two is present and not blank. */
internal fun accountName(identity: TelegramAccountIdentity?): String? {
    // Blank values count as missing, so displayName " " with username "x" yields "@x", and blanks
    // in both yield null.
    val name = identity?.displayName?.takeIf { it.isNotBlank() }
    val username = identity?.username?.takeIf { it.isNotBlank() }?.let { "@$it" }
    return when {
        name != null && username != null -> "$name ($username)"
        name != null -> name
        username != null -> username
        else -> null
    }
}

@Composable
internal fun DisconnectFromFolder(
    services: AppServices,
    ask: DisconnectAsk,
    connected: List<TelegramAccountSummary>,
    onClose: () -> Unit,
) {
    // The account is only named when more than one is connected.
    val account = connected.firstOrNull { it.accountId == ask.accountId }?.takeIf {
        // An id that is not in the list also yields null, which gives the generic body.
        connected.size > 1
    }
    DisconnectAccount(
        services = services,
        accountId = ask.accountId,
        text = disconnectText(
            services.localizer,
            DisconnectOrigin.Folder,
            account?.let { accountName(it.account) },
        ),
        onClose = onClose,
    )
}

@Composable
fun DisconnectAccount(
    services: AppServices,
    accountId: String?,
    text: DisconnectText,
    onClose: () -> Unit,
) {
    // Keying on services and accountId reuses one model, with its feature scope, across
    // recompositions and builds a new one only when either changes; a null accountId is passed
    // straight to accountOf.
    val model = remember(services, accountId) {
        DisconnectModel(
            ports = LiveDisconnectPorts(services.telegram.accountOf(accountId)),
            localizer = services.localizer,
            scope = services.featureScope("telegram-disconnect"),
        )
    }
    // The state is collected only while the lifecycle is at least started, so the sheet redraws on
    // each busy, failure or idle change.
    val state by model.state.collectAsStateWithLifecycle()
    // Remembering the lambda per model keeps its identity stable, so the sheet's remembered
    // confirm click is not rebuilt on every recomposition.
    val confirm = remember(model) { { close: () -> Unit -> model.disconnect(close) } }

    DisconnectSheet(text, state, confirm, onClose)
}

@Composable
internal fun DisconnectSheet(
    text: DisconnectText,
    state: DisconnectState,
    onConfirm: (() -> Unit) -> Unit,
    onClose: () -> Unit,
) {
    // Without a provided sheet kind, the gutter of SheetKind.Sheet is used.
    val sheetGutter = (
        LocalSheetKind.current
            ?: SheetKind.Sheet
    ).gutter
    // Turning dismissible off while busy keeps the user from closing the sheet during a running
    // disconnect.
    LifeOSSheet(
        onDismiss = onClose,
        modifier = Modifier.testTag("telegram-disconnect-sheet"),
        head = SheetHead(
            title = text.title,
            closeTestId = "telegram-disconnect-close",
        ),
        dismissible = !state.busy,
    ) { sheet ->
        Column(
            Modifier.fillMaxWidth().padding(horizontal = sheetGutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            LifeOSText(text.body, style = TextStyle.Body)
            // The error line appears only when the state carries a failure message.
            state.failure?.let {
                InlineStatus(
                    it,
                    Modifier.testTag("telegram-disconnect-error"),
                    InlineStatusTone.Error,
                )
            }
        }
        SheetFooter {
            // Keying on state makes the busy check read the current state, and it guards the close
            // even though the button is also disabled while busy.
            val cancel = androidx.compose.runtime.remember(state, sheet) {
                { if (!state.busy) sheet.close() }
            }
            LifeOSButton(
                title = text(
                    StringKeys.commonCancel,
                ),
                onClick = cancel,
                testId = "telegram-disconnect-cancel",
                modifier = Modifier.weight(1f),
                kind = ButtonKind.Primary,
                fullWidth = true,
                enabled = !state.busy,
            )
            // Passing sheet::close hands the disconnect the sheet's own close path, rather than
            // onClose directly.
            val onConfirmClick = androidx.compose.runtime.remember(onConfirm, sheet) {
                { onConfirm(sheet::close) }
            }
            // After a failure the label switches to retry, and the busy flag shows progress on
            // this button while cancel is disabled.
            LifeOSButton(
                title = text(
                    if (state.failure != null) StringKeys.commonRetry
                    else StringKeys.telegramSettingsDisconnectConfirm,
                ),
                onClick = onConfirmClick,
                testId = "telegram-disconnect-confirm",
                modifier = Modifier.weight(1f),
                kind = ButtonKind.Danger,
                busy = state.busy,
                fullWidth = true,
            )
        }
    }
}
