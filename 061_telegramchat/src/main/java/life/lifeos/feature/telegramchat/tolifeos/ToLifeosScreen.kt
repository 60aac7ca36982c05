package life.lifeos.feature.telegramchat.tolifeos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AvatarRow
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeleton
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.consent.AiAddress
import life.lifeos.core.featurekit.imports.ImportDelivery
import life.lifeos.core.navigation.TelegramToLifeosRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.telegram.TelegramImportRequest
import life.lifeos.feature.telegramchat.logic.ImportRules

/**
 * The room picker for forwarding Telegram messages into a room. Choosing a target starts a
 * Telegram import into that room, then returns to the conversation.
 */
@Composable
fun ToLifeosScreen(route: TelegramToLifeosRoute) {
    val services = LocalAppServices.current
    val rooms by services.rooms.state.collectAsStateWithLifecycle()
    var query by remember { mutableStateOf("") }
    // The searched subset of the *loaded* rooms; further rooms are fetched by the infinite
    // scroll below.
    val shown = remember(rooms.rooms, query) { ImportRules.targets(rooms.rooms, query) }
    val catalogMayHaveMore = rooms.hasMore

    // Remembered per services and route so the row click handlers stay the same lambda across
    // recompositions.
    val pick: (RoomEntry) -> Unit = remember(services, route) { { room: RoomEntry ->
        val consent = if (AiAddress.reaches(room)) services.aiConsent else null
        services.telegramImports.start(
            request = TelegramImportRequest(
                roomId = room.id,
                peer = route.peer,
                messageIds = route.messageIds,
                accountId = route.accountId,
            ),
            delivery = ImportDelivery.Send(title = room.title),
            consent = consent,
        )
        // Back to the conversation.
        services.navigator?.back()
    } }

    Column(Modifier.fillMaxSize().background(Palette.surface).testTag("telegram-lifeos-forward")) {
        ScreenHeader(title = text(StringKeys.telegramImportForwardToLifeos))

        SearchField(
            placeholder = text(StringKeys.conversationForwardSearch),
            text = query,
            onTextChange = { query = it },
            testId = "telegram-lifeos-forward-search",
            modifier = Modifier.padding(Spacing.step4, Spacing.step2),
        )

        // The infinite list: further pages load as the paging row at its end comes into view.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The empty or loading state shows only when nothing matches and no further page may
            // exist; while more pages may exist, an empty filtered list still gets the paging row,
            // so a search keeps fetching until the catalog is exhausted.
            if (shown.isEmpty() && !catalogMayHaveMore) {
                // Until the first load settles, skeletons show instead of the no-rooms message.
                if (rooms.phase is RoomCatalog.Phase.Loading) {
                    RowSkeletons(
                        label = text(StringKeys.messengerRowSkeletonLoading),
                        modifier = Modifier.testTag("telegram-lifeos-forward-loading"),
                    )
                } else {
                    EmptyState(
                        icon = IconName.MESSAGES,
                        title = text(StringKeys.conversationForwardNoRooms),
                        testId = "telegram-lifeos-forward-empty",
                    )
                }
            } else {
                RoomTargets(
                    rooms = shown,
                    loadMore = if (catalogMayHaveMore) remember(services, rooms.rooms.size) { suspend { services.rooms.loadMore() } } else null,
                    pick = pick,
                )
            }
        }
    }
}

@Composable
private fun RoomTargets(rooms: List<RoomEntry>, loadMore: (suspend () -> Unit)?, pick: (RoomEntry) -> Unit) {
    LazyColumn(Modifier.fillMaxWidth()) {
        // Keyed by room id so rows keep their identity as pages are appended or the search
        // changes.
        items(rooms, key = { it.id }) { room ->
            AvatarRow(
                room.info.avatarContent,
                Modifier.clickable(role = Role.Button) { pick(room) }.testTag("telegram-lifeos-forward-target"),
            ) {
                LifeOSText(room.title, TextStyle.BodyL, color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The paging row loads the next page when it comes into view, and again whenever the
        // list grows while it is still shown.
        if (loadMore != null) {
            // A fixed key keeps the paging row a single item across list changes.
            item(key = "telegram-lifeos-forward-paging") {
                // Keyed on the size of the filtered list and on the loader, which changes as the
                // catalog grows, so the effect runs again when more rooms load, not on every
                // recomposition.
                LaunchedEffect(rooms.size, loadMore) { loadMore() }
                RowSkeleton()
            }
        }
    }
}
