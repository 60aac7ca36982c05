package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/**
 * How a folder's name is written on screen. An automatic folder's name is looked up in the local
 * dictionary first, so it reads in the client's language; the backend's title is only the fallback.
 */
object FolderName {
    /** The prefix of an automatic folder's dictionary key: the key is derived from here and nowhere
     *  else. */
    private const val AUTOMATIC_PREFIX = "folders.automatic."

    /**
     * Falls back to the untranslated title whenever key is null, which is always the case for a
     * user's folder.
     */
    fun of(folder: RoomFolder, localizer: Localizer): String =
        key(folder, localizer)?.let(localizer::text) ?: untranslated(folder)

    /**
     * What the dictionary has to say about the folder's name: a name by the user is their own word,
     * and takes nothing but itself; an automatic folder's is looked up among its categories, and is
     * null when the dictionary has no entry for it.
     */
    fun key(folder: RoomFolder, localizer: Localizer): StringKey? =
        StringKey("$AUTOMATIC_PREFIX${folder.id}").takeIf { folder.isAutomatic && it in localizer }

    /**
     * The title with no dictionary entry at hand: an automatic folder's own title, or its id when
     * that title is blank, and a user's as it is stored.
     */
    fun untranslated(folder: RoomFolder): String = when {
        // A user's title is returned even when blank; it never falls back to the id.
        !folder.isAutomatic -> folder.title
        // isNotBlank, so an automatic title of only whitespace gives the id.
        folder.title.isNotBlank() -> folder.title
        else -> folder.id
    }
}
