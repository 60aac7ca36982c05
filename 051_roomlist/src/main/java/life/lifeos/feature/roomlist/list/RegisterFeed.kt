/*
 * Produces the room-list state stream for one folder. A change in any listed model or context
 * source rebuilds RegisterState, and equal successive states are dropped. The rebuild and the
 * equality check run on context.compute, and a slow collector receives only the newest state.
 */
package life.lifeos.feature.roomlist.list

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.feature.roomlist.RoomListModel

/**
 * combine emits nothing until every listed source has emitted at least once, so one silent source
 * holds back the first state.
 */
internal fun RoomListModel.registerFeed(folderId: String): Flow<RegisterState> =
    combine(
            listOf(
                context.catalog.state,
                filters,
                folders.state,
                unread.state,
                mutes.now,
                invitations.state,
                faceConsents.state,
                replies.state,
                actions.state,
                context.telegramSaved.state,
                context.telegramSaved.offered,
                context.deferred.hidden("rooms"),
                context.deferred.marked("rooms", DeferredRows.Kind.Clear),
                context.catalog.archive,
                selection.state,
            ),
        ) {
            // Each emission only triggers a rebuild; the state is read from the model itself.
            RegisterState.of(this@registerFeed, folderId)
        }.distinctUntilChanged()
        .flowOn(context.compute)
        .conflate()
