package life.lifeos.feature.telegram

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.BarAction
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.SectionMenuButton
import life.lifeos.core.designsystem.SectionTitleBar
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Column header with the column's actions. While a connection status is known it replaces
 * the heading's title and is announced.
 */
@Composable
internal fun TelegramColumnHeader(
    menu: SectionMenuButton?,
    actions: ColumnActions,
    heading: ColumnHeading = ColumnHeading(title = text(StringKeys.messengerConnectorsTelegram)),
) {
    // Resolved once so the title and the announce flag always agree: the plain title is never
    // announced, only a status that replaces it.
    val status = heading.status()
    SectionTitleBar(
        title = status ?: heading.title,
        menu = menu,
        modifier = Modifier.announcingStatus(heading.statusKey()),
        busy = status != null,
    ) { HeaderActions(actions, heading) }
}

/** Archive variant of the header: a top bar with a back button and the same actions. */
@Composable
internal fun TelegramArchiveHeader(
    onBack: () -> Unit,
    actions: ColumnActions,
    heading: ColumnHeading,
) {
    val back = text(StringKeys.telegramListArchiveBack)
    // Same rule as the column header: a known status replaces the title and is announced.
    val status = heading.status()
    TopBar(
        title = status ?: heading.title,
        navigation = { IconButton(IconName.BACK, back, "telegram-archive-back", onBack) },
        busy = status != null,
        actions = { HeaderActions(actions, heading) },
    )
}

/** Search toggle, plus a new-chat button when the column offers one. */
@Composable
private fun RowScope.HeaderActions(actions: ColumnActions, heading: ColumnHeading) {
    // selected follows heading.searching, so the toggle shows while search is open.
    BarAction(
        IconName.SEARCH,
        text(StringKeys.telegramListSearchChats),
        "telegram-list-search-open",
        actions.search,
        active = heading.searching,
    )
    // Shown only when the column supplies a new-chat action; while canStart is false the button
    // stays visible but disabled.
    actions.newChat?.let {
        IconButton(
            icon = IconName.PLUS,
            label = text(StringKeys.telegramListNewChatOpen),
            testId = "telegram-new-chat",
            onClick = it,
            enabled = actions.canStart,
        )
    }
}

/** The connection's status key, or the connecting key while the heading reports connecting. */
@Composable
private fun ColumnHeading.statusKey(): StringKey? =
    connectionStatusKey() ?: (StringKeys.shellRealtimeConnecting.takeIf { connecting })

/**
 * Null whenever statusKey is null; a connection status key takes precedence over the connecting
 * key.
 */
@Composable
private fun ColumnHeading.status(): String? = statusKey()?.let { text(it) }
