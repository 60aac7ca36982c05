/*
 * Builds the four room setting surfaces, all sharing one RoomCards instance so they resolve rooms
 * through the same services.
 */
package life.lifeos.feature.roomdetails.artifact

import life.lifeos.core.featurekit.settings.SettingSurfaceOwner

internal object RoomSurfaces {
    fun all(services: RoomSurfaceServices): List<SettingSurfaceOwner> {
        val context = RoomCards(services)
        return listOf(GroupSurface(context), MembersSurface(context), ChatAgentSurface(context), GroupActionsSurface(context))
    }
}
