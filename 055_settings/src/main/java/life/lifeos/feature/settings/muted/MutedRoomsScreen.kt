package life.lifeos.feature.settings.muted

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsScreenFrame

/**
 * The muted rooms screen: lists the rooms muted for notifications, each with a "Turn on" action.
 *
 * Every model read/intent is owned by [MutedRoomsModel]; this file only renders.
 */
@Composable
fun MutedRoomsScreen(route: Route) {
    val services = LocalAppServices.current
    // `close` is handed over as the model's disposal step for this route.
    val model = rememberRouteModel(route, "muted-rooms", MutedRoomsModel::close) {
        MutedRoomsModel(AppMutedRoomsServices(services))
    }
    // Keyed on the model, so `follow` restarts for a new model and is cancelled when the screen
    // leaves composition.
    LaunchedEffect(model) { model.follow() }

    SettingsScreenFrame("settings-muted-rooms") {
        ScreenHeader(title = text(StringKeys.settingsMutedRoomsTitle))
        // Pulling to refresh reloads the list.
        RefreshableBox(onRefresh = model::load, modifier = Modifier.weight(1f)) {
            ScrollingForm {
                MutedRoomsBody(
                    model = model,
                    format = rememberTimeFormat(),
                )
            }
        }
    }
}

/** The whole body: the hint, the error banner, the list (or its load / empty state), then the more button. */
@Composable
fun MutedRoomsBody(model: MutedRoomsModel, format: TimeFormat) {
    InfoNote(text(StringKeys.settingsMutedRoomsHint))
    MutedRoomsFailure(model)
    MutedRoomsList(model, format)
    MoreRoomsButton(model)
}

/** The refusal or load failure as a banner; a load failure may offer a retry, a refusal never does. */
@Composable
private fun MutedRoomsFailure(model: MutedRoomsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // A refusal wins over a load failure, so only one banner shows at a time; with neither set,
    // nothing is drawn.
    val failure = state.refusal ?: state.loadFailure ?: return
    Banner(
        text = localizer.message(failure),
        testId = "settings-muted-rooms-error",
        tone = BannerTone.Error,
    )
    // Only a load failure can offer a retry. While a refusal is set, no retry button appears, even
    // if the load failure beneath it would allow one.
    if (state.refusal == null && failure.mayOfferRetry) {
        LifeOSButton(
            title = text(StringKeys.commonRetry),
            testId = "settings-muted-rooms-retry",
            onClick = { scope.launch { model.retry() } },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}

/**
 * The list: a loading state while the first read runs, nothing but the banner above after a load
 * failure, an empty state when no room is muted, and otherwise one row per room.
 */
@Composable
private fun MutedRoomsList(model: MutedRoomsModel, format: TimeFormat) {
    val state by model.state.collectAsStateWithLifecycle()
    val now by model.now.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // `visible` is evaluated against the current `now`, so the list is recomputed whenever `now`
    // changes. Null means no first read has finished.
    val rooms = state.visible(now)
    when {
        // The loading state shows only while there are no rooms and no failure yet.
        rooms == null && state.loadFailure == null -> LoadingState(
            label = text(StringKeys.commonLoading),
            modifier = Modifier
                .heightIn(min = Metrics.actionRowHeight)
                .testTag("settings-muted-rooms-loading"),
        )
        rooms == null -> Unit // a load failure with nothing to show — the banner above covers it
        rooms.isEmpty() -> EmptyState(
            icon = IconName.BELL_OFF,
            title = text(StringKeys.settingsMutedRoomsEmpty),
            testId = "settings-muted-rooms-empty",
        )
        else -> SectionCard {
            rooms.forEach { room ->
                val status = MutedRowState(
                    now = now,
                    format = format,
                    locked = state.busyRoomId != null,
                    busy = state.busyRoomId == room.id,
                )
                // The turn-on runs in this composable's scope and is cancelled if the list leaves
                // composition.
                MutedRoomRow(room, status) { scope.launch { model.turnOn(room.id) } }
            }
        }
    }
}

/** The continuation control: shown only while more rooms can be loaded. */
@Composable
private fun MoreRoomsButton(model: MutedRoomsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Nothing is drawn once no further page can be loaded.
    if (!state.hasMore) return
    LifeOSButton(
        title = text(StringKeys.settingsMutedRoomsMore),
        testId = "settings-muted-rooms-more",
        onClick = { scope.launch { model.loadMore() } },
        kind = ButtonKind.Text,
        busy = state.loadingMore,
        enabled = true,
    )
}
