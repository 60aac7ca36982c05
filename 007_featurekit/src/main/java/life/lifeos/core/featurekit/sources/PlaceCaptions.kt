package life.lifeos.core.featurekit.sources

import kotlin.ranges.coerceAtLeast
import life.lifeos.core.strings.StringKeys

object PlaceCaptions {
    /**
     * Captions for the places within [CAROUSEL_REACH] of the pick, keyed by their distance
     * from it. Places without a caption are left out.
     */
    fun around(shown: List<ShownSource>, pick: SourcePick): Map<Int, PlaceCaption> {
        // With a reach of 2 this asks for distances -2..2, so at most five captions, keyed by
        // signed distance from the pick.
        val places = ChatPlaces.around(shown, pick, -CAROUSEL_REACH..CAROUSEL_REACH)
        return places
            .mapNotNull { (reach, place) -> of(shown, place)?.let { reach to it } }
            .toMap()
    }

    /**
     * Null when the place's source is not on [shown].
     */
    fun of(shown: List<ShownSource>, place: ChatPlace): PlaceCaption? {
        val source = shown.firstOrNull { it.id == place.source } ?: return null
        val shelf = ChatPlaces.shelfOf(source, place.account)
        // Clamped so a place missing from its shelf gets index 0 rather than -1, and an empty
        // shelf still shows one dot.
        return PlaceCaption(
            place = place,
            label = labelOf(source, place),
            dots = shelf.size.coerceAtLeast(1),
            index = shelf.indexOf(place).coerceAtLeast(0),
        )
    }

    /**
     * Also null when the folder id matches none of the account's folders.
     */
    private fun labelOf(source: ShownSource, place: ChatPlace): SourceLabel? {
        val folder = place.folder
        if (folder == null) {
            // The main page is labelled "All" on the lifeos source, with the source's title
            // when it is not connected, and not at all otherwise.
            if (source.id == "lifeos") {
                return SourceLabel.Key(StringKeys.messengerFolderTabsAll)
            }
            return if (source.state.notConnected) {
                SourceLabel.Key(source.source.titleKey)
            } else {
                null
            }
        }
        // The folder's own name, from the account's folders.
        return ChatPlaces.foldersOf(source, place.account).firstOrNull { it.id == folder }?.label
    }

    /** How many places on either side of the pick get a caption. */
    private const val CAROUSEL_REACH: Int = 2
}
