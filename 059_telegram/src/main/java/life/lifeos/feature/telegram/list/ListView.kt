package life.lifeos.feature.telegram.list

/** Where the peer list is drawn — the folder and whether its search bar is open. */
class ListView(
    /** Draw the Archived folder instead of the active list. */
    val archive: Boolean,
    /** The visible search-bar state (query/results live on the host). */
    val searching: Boolean,
)
