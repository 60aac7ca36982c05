package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessage

/**
 * Which actions make sense for a piece of media, given where it is shown.
 *
 * - For a message that is [TelegramMessage.protected] nothing is offered
 *   except [MediaAction.Message] in the viewer.
 * - Share and Device are offered only in the viewer; Share additionally
 *   needs the place to allow sharing and the bytes to be reachable.
 * - Gallery and Device need the bytes to be reachable; Gallery also needs
 *   the place to have a gallery and a photo, video or animation.
 * - Forward fits any unprotected message.
 *
 * Pure and stateless.
 */
object MediaActionRules {

    /** Kinds that can be saved to the device gallery. */
    private val GALLERY = setOf(
        TelegramMediaKind.Photo, TelegramMediaKind.Video,
        TelegramMediaKind.Animation, TelegramMediaKind.RoundVideo,
    )

    /** The actions offered for [media] of [message] in this [place], in menu order. */
    fun actions(
        message: TelegramMessage,
        media: TelegramMedia,
        place: MediaPlace,
    ): List<MediaAction> = buildList {
        val viewer = place.surface == MediaSurface.Viewer
        val open = !message.protected
        // None means the bytes are neither at hand nor reachable by streaming in this place.
        val haveBytes = MediaReach.of(media, place.streaming) != MediaReach.None
        // The order of these adds is the menu order, and Share sits first.
        if (open && viewer && shares(message, media, place)) add(MediaAction.Share)
        if (open && haveBytes && place.hasGallery && media.kind in GALLERY) add(MediaAction.Gallery)
        if (open && haveBytes && viewer) add(MediaAction.Device)
        if (open) add(MediaAction.Forward)
        // With a one-item list this means no service event and some text or media; protection is
        // already ruled out by open.
        if (open && place.imports && ImportRules.importable(listOf(message))) {
            addAll(listOf(MediaAction.ToLifeos, MediaAction.AskAgent))
        }
        if (open && message.service == null && !place.saved) add(MediaAction.Save)
        // The one action a protected message still gets, and only in the viewer.
        if (viewer) add(MediaAction.Message)
    }

    /** Whether this media may be shared out of the application. */
    fun shares(message: TelegramMessage, media: TelegramMedia, place: MediaPlace): Boolean =
        !message.protected && place.canShare &&
            MediaReach.of(media, place.streaming) != MediaReach.None
}
