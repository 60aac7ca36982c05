/*
 * Bundles a media surface with context flags; streaming and imports default to off.
 */
package life.lifeos.feature.telegramchat.logic

data class MediaPlace(

    val surface: MediaSurface,

    val saved: Boolean,

    val canShare: Boolean,

    val hasGallery: Boolean,

    val streaming: Boolean = false,

    val imports: Boolean = false,
)
