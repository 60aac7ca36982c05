/*
 * Removes rooms whose purpose RetiredSavedRoom hides from a plain list, a RoomList and a
 * RoomSearchPage, keeping the remaining rooms in order.
 */
@file:JvmName("RetiredSavedRoomKt")

package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomSearchPage

fun List<RoomEntry>.withoutRetiredSaved(): List<RoomEntry> =
    filterNot { RetiredSavedRoom.hides(it.purpose) }

/**
 * copy replaces only rooms, so other RoomList fields pass through unchanged.
 */
fun RoomList.withoutRetiredSaved(): RoomList =
    copy(rooms = rooms.withoutRetiredSaved())

fun RoomSearchPage.withoutRetiredSaved(): RoomSearchPage =
    copy(rooms = rooms.filterNot { RetiredSavedRoom.hides(it.purpose) })
