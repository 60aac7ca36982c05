@file:JvmName("ChatOpeningKt")

package life.lifeos.feature.telegram.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.AppServices

/**
 * Builds a chat opener for [accountId] that opens a forum dialog as topics only when the server
 * advertises forum topics.
 */
@Composable
internal fun rememberChatOpener(services: AppServices, accountId: String?): ChatOpener {
    // Collected as state, so a change in advertised server features recomposes and yields an
    // opener with the updated topics flag.
    val features by services.features.features.collectAsStateWithLifecycle()
    return ChatOpener(
        navigator = services.navigator,
        accountId = accountId,
        topics = ServerFeature.TelegramForumTopics in features,
    )
}
