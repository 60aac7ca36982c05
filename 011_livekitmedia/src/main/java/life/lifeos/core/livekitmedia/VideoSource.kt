/*
 * Pairs with a participant id to key each camera or screen-share registration in
 * TrackRegistration.
 */
package life.lifeos.core.livekitmedia

enum class VideoSource { Camera, ScreenShare }
