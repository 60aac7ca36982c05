/*
 * Flow collector that asks the model to receive shared content for its fixed route whenever
 * ShareInbox emits a state.
 */
package life.lifeos.feature.telegramchat

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.featurekit.share.ShareInbox
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.feature.telegramchat.model.TelegramChatModel

internal class SharedInboxCollector(
    private val model: TelegramChatModel,
    private val route: TelegramChatRoute,
) : FlowCollector<ShareInbox.State> {
    override suspend fun emit(value: ShareInbox.State) {
        // The emitted state is ignored: any emission triggers the same call.
        model.receiveShared(route)
    }
}
