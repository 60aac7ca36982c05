package life.lifeos.feature.roomdetails

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.GroupInviteJoinRoute
import life.lifeos.core.navigation.RoomDetailsRoute
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.feature.roomdetails.artifact.AppRoomSurfaceServices
import life.lifeos.feature.roomdetails.artifact.RoomSurfaces
import life.lifeos.feature.roomdetails.join.GroupInviteLinkPath
import life.lifeos.feature.roomdetails.join.GroupJoinRouteScreen
import life.lifeos.feature.roomdetails.screens.RoomDetailsScreen

/**
 * Feature module for room details and invite-link joins.
 *
 * Registers the room details routes, the group invite join route, the invite
 * deep link, and every room surface as a setting surface.
 */
object RoomDetailsFeatureModule : FeatureModule {
    /**
     * Passed as the feature name to every route and deep link registration below.
     */
    override val name: String = "RoomDetails"

    override fun register(registrar: FeatureRegistrar) {
        // This route carries no section, so it always opens Info; RoomDetailsSectionRoute is the
        // way to open any other section.
        registrar.route<RoomDetailsRoute>(name, ModalWidth.M) { route ->
            RoomDetailsScreen(route, route.roomId, RoomDetailsSection.Info)
        }
        registrar.route<RoomDetailsSectionRoute>(name, ModalWidth.M) { route ->
            RoomDetailsScreen(route, route.roomId, route.section)
        }
        registrar.route<GroupInviteJoinRoute>(name, ModalWidth.M) { route ->
            GroupJoinRouteScreen(route, registrar.services)
        }

        // Invite links map to the join route; links without a token are not handled.
        registrar.deepLink(name) { url ->
            GroupInviteLinkPath.token(url)?.let { GroupInviteJoinRoute(it) }
        }

        // All surfaces share one AppRoomSurfaceServices built from the registrar's services, and
        // each is registered as a setting surface in list order.
        RoomSurfaces.all(AppRoomSurfaceServices(registrar.services)).forEach {
            registrar.settingSurface(it)
        }
    }
}
