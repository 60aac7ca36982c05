package life.lifeos.core.featurekit

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramMediaKey

/**
 * Turns a Telegram dialog into an [AvatarContent]. The saved-messages chat gets its own kind;
 * everything else resolves through its photo, title and peer.
 */
public fun TelegramAccountClient.avatarOf(dialog: TelegramDialog): AvatarContent =
    if (dialog.saved == true) {
        // A saved-messages chat always gets Saved and never a photo or initials; a null saved
        // counts as not saved.
        AvatarContent.Saved
    } else {
        avatarOf(dialog.photo, dialog.title, dialog.peer)
    }

/**
 * A forum topic's disc: its title, a tint parsed from [TelegramForumTopic.iconColor], and an
 * icon image when the topic's icon is a ready custom emoji.
 *
 * [image] resolves the emoji key to an image source; without it no icon image is drawn.
 */
public fun topicAvatarOf(
    topic: TelegramForumTopic,
    image: ((TelegramMediaKey) -> RemoteImageSource)? = null,
): AvatarContent {
    // Only a ready icon whose key parses to an Emoji key gives an icon; other key kinds are
    // dropped.
    val icon = topic.icon
        ?.takeIf { it.ready }
        ?.let { TelegramMediaKey.parse(it.key) as? TelegramMediaKey.Emoji }
    return AvatarContent.Topic(
        title = topic.title,
        rgb = topic.iconColor?.let(::topicRgb),
        image = icon?.let { image?.invoke(it) },
    )
}

/** [topicAvatarOf] resolving its emoji icon through the account's media. */
public fun TelegramAccountClient.topicAvatar(topic: TelegramForumTopic): AvatarContent =
    topicAvatarOf(topic) { imageOf(it) }

/**
 * The [TelegramForumTopic.iconColor] wire string as an RGB value: `null` for anything but the
 * exact `#rrggbb` shape.
 */
public fun topicRgb(color: String): Int? {
    if (!TOPIC_COLOR.matches(color)) return null
    // Drops the leading '#': "#ff8000" gives 0xFF8000 = 16744448, with no alpha bits set.
    return color.drop(1).toInt(radix = HEX)
}

/**
 * Anchored to exactly six hex digits, so three-digit and alpha forms return null.
 */
private val TOPIC_COLOR = Regex("^#[0-9a-fA-F]{6}$")

private const val HEX = 16

/** The avatar of [message]'s sender. */
public fun TelegramAccountClient.avatarOf(message: TelegramMessage): AvatarContent =
    avatarOf(message.senderPhoto, message.senderName ?: "", message.senderPeer ?: "message-${message.id}")

/**
 * A chat-list row's avatar: the photo when it is ready, otherwise initials of [name] seeded
 * by [seed].
 */
public fun TelegramAccountClient.avatarOf(photo: TelegramMediaRef?, name: String, seed: String): AvatarContent {
    // A missing or not-ready photo falls back to initials seeded by seed.
    val key = photo?.takeIf { it.ready }?.let { TelegramMediaKey.parse(it.key) }
    return if (key == null) {
        AvatarContent.Initials(title = name, toneKey = seed)
    } else {
        AvatarContent.Photo(imageOf(key), name, seed)
    }
}

/**
 * The image source for a [TelegramMediaKey] under this account's media path. Cached
 * persistently, stamped with [editedAt] or, when absent, the key itself.
 */
public fun TelegramAccountClient.imageOf(key: TelegramMediaKey, editedAt: String? = null): RemoteImageSource =
    telegramImage(media.path(key), key, editedAt)

public fun telegramImage(path: String, key: TelegramMediaKey, editedAt: String?): RemoteImageSource {
    // The cache stamp is the edit time when known; otherwise the raw key, so that entry changes
    // only when the key does.
    val stamp = editedAt ?: key.raw
    return RemoteImageSource(
        path = path,
        caching = RemoteImageSource.Caching.Persistent(stamp),
    )
}
