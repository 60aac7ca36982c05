package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.telegramgroups.TelegramGroupParts
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/**
 * Hosts the chat profile sheet for [dialog]: it loads the profile of [model], draws
 * [ChatProfileSheet] and routes the sheet's exits through [exits].
 */
@Composable
internal fun ProfileHost(
    model: TelegramChatModel,
    dialog: TelegramDialog,
    exits: ProfileExits,
) {
    val services = LocalAppServices.current
    // The group parts are built once per services instance.
    val groups = remember(services) { TelegramGroupParts.of(services) }
    // Collection pauses while the lifecycle is below STARTED, so the sheet picks up the latest
    // view once it is visible again.
    val ui by model.profile.view.collectAsStateWithLifecycle()
    // Load the profile once per model.
    LaunchedEffect(model) { model.profile.load() }
    // Dismiss the sheet, then navigate back from the chat it was shown over.
    val closeAll: () -> Unit = remember(exits, services) {
        {
            // Close the sheet before popping the chat. With no navigator, only the sheet goes
            // away.
            exits.close()
            services.navigator?.back()
        }
    }
    // Deleting for all and the profile's action both get closeAll, so they can leave the chat too.
    // A departed chat that was only cleared keeps the chat open.
    ChatProfileSheet(
        ui,
        dialog,
        model.account.avatarOf(dialog),
        ProfileControls(
            model.profile::load,
            exits.deletingForAll { model.profile.deleteForAll(closeAll) },
            ProfileGroup(groups, model.account.overview),
            { action, choice ->
                // `model.depart` handles the action when the chat leaves; otherwise the profile
                // acts on it and closes everything on success. A departed chat that was only
                // cleared just dismisses the sheet.
                if (!model.depart(dialog, action, choice)) model.profile.act(action, choice, closeAll)
                else if (action == TelegramChatAction.Clear) exits.close() else closeAll()
            },
        ),
    )
}
