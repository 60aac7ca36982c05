@file:JvmName("SignOutQuestionKt")

package life.lifeos.core.featurekit.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

import life.lifeos.core.featurekit.AppServices

/** The live half of [SignOutQuestion]: how many outbox items are still unsent. */
suspend fun AppServices.unsentBeforeSignOut(): Int =
    withContext(sync.io) { sync.outbox.unsentCount() }

/** Rooms with unsent outbox items, re-read each time the outbox changes. */
val AppServices.unsentRooms: Flow<Set<String>>
    get() = sync.outbox.changes.map { sync.outbox.unsentRooms() }.flowOn(sync.io)
