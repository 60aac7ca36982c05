package life.lifeos.feature.telegramchat.media

import life.lifeos.core.artifacts.ArtifactPlayback
import life.lifeos.core.artifacts.PathStream
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.featurekit.imageOf
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramMediaKey
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramProtectedFiles
import life.lifeos.feature.telegramchat.logic.MediaReach

/**
 * Everything a chat screen needs to render media:
 *
 * - [image] — a ready [RemoteImageSource] for a ref.
 * - [stream] — a [PathStream] for a media item (video, audio, document).
 *
 * Created once per chat screen by [rememberChatMedia] and provided down the tree in
 * [LocalChatMedia] / [LocalMediaRevision].
 */
class ChatMedia(
    private val account: TelegramAccountClient,
    val playback: ArtifactPlayback,
    val peer: TelegramPeer.Account,
    /** Resolved once at creation — the "Open in Telegram" links' username route. */
    val username: String?,
) {
    /** Protected chat state — images resolve to the media path and streams use a
     *  protected-scoped fileScope key. */
    @Volatile var protects: Boolean = false

    /** The server's stream capability. While false, no stream is offered. */
    @Volatile var streams: Boolean = false

    /** Key partitioning for streams: the account's fileScope, widened to the peer when this
     *  chat is protected. */
    val fileScope: String get() = if (protects) TelegramProtectedFiles.scope(account.fileScope, peer) else account.fileScope

    /** A renderable image for [ref]; null when [ref] has no parseable key. */
    fun image(ref: TelegramMediaRef?, revision: String? = null): RemoteImageSource? {
        val key = keyOf(ref) ?: return null
        // Protected chats skip imageOf and load straight from the media path, so [revision] has no
        // effect there.
        return if (protects) RemoteImageSource(account.media.path(key))
        else account.imageOf(key, revision)
    }

    /** The chat-wide streaming decision for [media]. */
    fun reach(media: TelegramMedia): MediaReach = MediaReach.of(media, streams)

    /** Streams [media] as a path-source stream, or null when it can't be streamed or its key
     *  doesn't parse. */
    fun stream(media: TelegramMedia, revision: String?): PathStream? = when (val reach = reach(media)) {
        is MediaReach.Whole -> pathStream(reach.key, reach.bytes, revision)
        is MediaReach.Ranged -> pathStream(reach.stream.key, reach.stream.bytes, revision)
        // The [streams] capability goes into [reach], so None covers both unstreamable media and a
        // server without streaming.
        MediaReach.None -> null
    }

    /** The stream id for a media key. Null for an unparseable key (not streamable). */
    fun streamId(raw: String, revision: String?): String? =
        TelegramMediaKey.parse(raw)?.let { key -> MediaStreams.id(fileScope, key, revision) }

    /** The "Open in Telegram" link for [messageId]. */
    fun messageLink(messageId: Long): String = MediaFormat.messageLink(peer.key, username, messageId)

    /**
     * Whole and Ranged share this path; only the key and size they carry differ.
     */
    private fun pathStream(raw: String, bytes: Long?, revision: String?): PathStream? {
        // An unparseable key gives null, the same result as an unstreamable item.
        val key = TelegramMediaKey.parse(raw) ?: return null
        // The id is built from [fileScope], so one key gets a different id once [protects] is set.
        // An unknown size is passed as 0 bytes.
        return PathStream(
            MediaStreams.id(fileScope, key, revision),
            account.media.path(key),
            bytes ?: 0L,
        )
    }

    /**
     * Both a null ref and an unparseable key become null.
     */
    private fun keyOf(ref: TelegramMediaRef?): TelegramMediaKey? =
        ref?.let { TelegramMediaKey.parse(it.key) }
}
