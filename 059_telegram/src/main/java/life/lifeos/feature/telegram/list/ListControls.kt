package life.lifeos.feature.telegram.list

/** Screen control callbacks for the peer list: the folder jump and the in-screen close, grouped so they
 *  travel as one parameter. */
class ListControls(
    /** Set (archive: true) or unset (archive: false) the archived folder on the parent screen. */
    val archive: (Boolean) -> Unit,
    /** Close search entirely (back out to the list). */
    val closeSearch: () -> Unit,
    /** The Connecting/failed indicator flags the offline row paints; both off by default. */
    val status: ListStatus = ListStatus(),
)
