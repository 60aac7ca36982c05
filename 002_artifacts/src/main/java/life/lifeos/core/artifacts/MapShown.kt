/*
 * Picks which map image to show, local or server.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.maps.MapPicture

enum class MapShown {

    Own,

    Server,

    Drawing,

    ServerPending,

    Unavailable;

    companion object {

        /**
         * Ready beats pending, and the own picture beats the server image at each level: a pending
         * picture with a ready server image gives Server.
         */
        fun of(picture: MapPicture, server: UiTreeImage?): MapShown = when {
            picture is MapPicture.Ready -> Own
            server is UiTreeImage.Ready -> Server
            picture == MapPicture.Pending -> Drawing
            server == UiTreeImage.Pending -> ServerPending
            else -> Unavailable
        }
    }
}
