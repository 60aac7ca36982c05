/*
 * Runs the create-chat flow for one Telegram account. It resolves the account from the route and
 * builds a NewChatModel whose completion callback reports skipped members, closes this flow and
 * opens the created chat. It then draws a header and the body for the current step. State flows
 * from the model's state stream into the step composables, which call back into the model.
 * Contacts load once per model instance.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramInviteJoinRoute
import life.lifeos.core.navigation.TelegramNewChatRoute
import life.lifeos.core.strings.StringKeys

/** Create-chat flow entry for the Telegram host. */
@Composable
public fun NewChatScreen(route: TelegramNewChatRoute) {
    val services = LocalAppServices.current
    // Keyed on services and accountId, so a route for another account yields a new account and,
    // through the keys below, a new model.
    val account = remember(services, route.accountId) { services.telegram.accountOf(route.accountId) }
    val model = remember(account) {
        NewChatModel(
            LiveNewChatPorts(account),
            services.localizer,
            services.featureScope("telegram-new-chat"),
        ) { opened ->
            if (opened.skipped > 0) services.toasts.show(
                services.localizer.text(
                    StringKeys.telegramCreateChannelSkipped,
                    mapOf("count" to opened.skipped),
                ),
                ToastCenter.Kind.Error,
            )
            // Pops this flow first, then opens the created chat as a primary route. Both calls do
            // nothing when no navigator is present.
            services.navigator?.back()
            services.navigator?.open(
                TelegramChatRoute(opened.peer, accountId = route.accountId),
                RoutePresentation.Primary,
            )
        }
    }
    // Remembered per account so the step composables receive the same function on each
    // recomposition.
    val avatarFor = remember(account) {
        { contact: TelegramContact ->
            account.avatarOf(contact.photo, contact.name, contact.peer)
        }
    }
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on model, so contacts load once per model and again only when the account changes.
    LaunchedEffect(model) { model.loadContacts() }
    // Inside a sheet only the width is filled; as a full screen the whole size is.
    Column(modifier = (if (LocalSheetKind.current != null) Modifier.fillMaxWidth() else Modifier.fillMaxSize()).background(Palette.surface)) {
        // Null on the Contacts step. Every other step returns straight to Contacts, not to the
        // step before it.
        val back: (() -> Unit)? =
            if (state.step !== NewChatStep.Contacts) ({ model.go(NewChatStep.Contacts) }) else null
        NewChatHeader(text(titleOf(state.step)), back)
        when (state.step) {
            NewChatStep.Contacts -> ContactsStep(
                state,
                model,
                avatarFor,
                { services.navigator?.back(); services.navigator?.push(TelegramInviteJoinRoute(accountId = route.accountId)) },
            )
            NewChatStep.Find -> FindStep(state, model)
            NewChatStep.Group -> GroupStep(state, model, avatarFor)
            NewChatStep.Channel -> ChannelStep(state, model)
            NewChatStep.AddContact -> AddContactStep(state, model)
        }
    }
}

/**
 * Exhaustive when, so adding a NewChatStep requires a title key here.
 */
private fun titleOf(step: NewChatStep) = when (step) {
    NewChatStep.Contacts -> StringKeys.telegramListNewChatTitle
    NewChatStep.Find -> StringKeys.telegramListFindTitle
    NewChatStep.Group -> StringKeys.telegramListNewChatGroup
    NewChatStep.Channel -> StringKeys.telegramCreateChannelNewChannel
    NewChatStep.AddContact -> StringKeys.telegramListNewChatAddContact
}
