/*
 * Turns one service-message record into a single localized line, or null when there is nothing to
 * show. The main function picks a ServicePhrase (a string key plus named values) from the kind
 * string, and the Localizer is asked for text only at the end. Several kinds need a known actor
 * and yield null without one. Topic edits and user additions go through their own helpers, and
 * names joins a user list through a localized pattern.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramServiceInfo
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** One service message as a single short localized line, `null` to show nothing. */
fun Localizer.telegramServiceText(info: TelegramServiceInfo?, actor: String?): String? {
    if (info == null) return null
    // A blank actor counts as unknown, so an empty or whitespace name never fills an actor slot.
    val who = actor?.takeIf { it.isNotBlank() }

    val phrase: ServicePhrase? = when (info.kind) {
        "users_added" -> usersAdded(info.users, who)
        "user_joined_link" -> who?.let {
            ServicePhrase(StringKeys.telegramServiceUserJoinedByLink, "actor" to it)
        }
        "user_left" -> who?.let {
            ServicePhrase(StringKeys.telegramServiceUserLeft, "actor" to it)
        }
        "user_removed" -> if (who != null) info.users.firstOrNull()
            ?.let {
                ServicePhrase(
                    StringKeys.telegramServiceUserRemoved,
                    "actor" to who, "user" to it,
                )
            } else {
            null
        }
        "chat_migrate_to" -> ServicePhrase(StringKeys.telegramServiceGroupMigrated)
        "title_changed" -> if (who != null) info.title
            ?.let {
                ServicePhrase(
                    StringKeys.telegramServiceTitleChanged,
                    "actor" to who, "title" to it,
                )
            } else {
            null
        }
        "message_pinned" -> who?.let {
            ServicePhrase(StringKeys.telegramServiceMessagePinned, "actor" to it)
        }
        "topic_created" -> info.title
            ?.let { ServicePhrase(StringKeys.telegramServiceTopicCreated, "title" to it) }
            ?: ServicePhrase(StringKeys.telegramMessageTopicCreated)
        "topic_edited" -> topicEdited(info, who)
        else -> null
    }

    // The pairs become a map, so a repeated value name keeps only its last value.
    return phrase?.let { text(it.key, it.values.toMap()) }
}

/** [telegramServiceText] with the localizer as argument, as the chat rows call it. */
@JvmName("telegramServiceTextOf")
fun telegramServiceText(localizer: Localizer, info: TelegramServiceInfo?, actor: String?): String? =
    localizer.telegramServiceText(info, actor)

private fun topicEdited(info: TelegramServiceInfo, who: String?): ServicePhrase {
    // Checked in order; the first field that is set decides the phrase.
    fun by(withActor: StringKey, alone: StringKey): ServicePhrase = who
        ?.let { ServicePhrase(withActor, "actor" to it) }
        ?: ServicePhrase(alone)

    val title = info.title
    // Order decides: closed beats hidden, hidden beats title, and title beats icon. For example,
    // closed=false together with a new title gives the reopened line, and the title is ignored.
    return when {
        info.closed == true -> by(StringKeys.telegramServiceTopicClosedBy, StringKeys.telegramTopicsClosed)
        info.closed == false ->
            by(StringKeys.telegramServiceTopicReopenedBy, StringKeys.telegramServiceTopicReopened)
        info.hidden == true ->
            by(StringKeys.telegramServiceGeneralHiddenBy, StringKeys.telegramServiceGeneralHidden)
        info.hidden == false ->
            by(StringKeys.telegramServiceGeneralShownBy, StringKeys.telegramServiceGeneralShown)
        // A rename that also changed the icon is reported through renamed, not as an icon change.
        title != null -> renamed(title, info.iconEmojiId != null, who)
        info.iconEmojiId != null ->
            by(StringKeys.telegramServiceTopicIconChangedBy, StringKeys.telegramServiceTopicIconChanged)
        else -> ServicePhrase(StringKeys.telegramMessageTopicEdited)
    }
}

/** A rename line, naming the actor when known and noting a changed icon. */
private fun renamed(title: String, icon: Boolean, who: String?): ServicePhrase = when {
    // Without an actor, the icon flag is dropped and only the new title is shown.
    who == null -> ServicePhrase(StringKeys.telegramServiceTopicRenamed, "title" to title)
    icon -> ServicePhrase(
        StringKeys.telegramServiceTopicRenamedWithIconBy,
        "actor" to who, "title" to title,
    )
    else -> ServicePhrase(
        StringKeys.telegramServiceTopicRenamedBy,
        "actor" to who, "title" to title,
    )
}

private fun Localizer.usersAdded(users: List<String>, who: String?): ServicePhrase? {
    who ?: return null
    if (users.isEmpty()) return null
    // The actor as the only added user means they joined themselves.
    return if (users == listOf(who)) {
        ServicePhrase(StringKeys.telegramServiceUserJoined, "actor" to who)
    } else {
        ServicePhrase(StringKeys.telegramServiceUsersAdded, "actor" to who, "users" to names(users))
    }
}

/** Joins the names, with the last one set apart by the localized "and". */
private fun Localizer.names(users: List<String>): String =
    if (users.size == 1) {
        users.single()
    } else {
        // For example, ["A", "B", "C"] fills users with "A, B" and user with "C".
        text(
            StringKeys.telegramServiceUsersAndLast,
            mapOf("users" to users.dropLast(1).joinToString(", "), "user" to users.last()),
        )
    }
