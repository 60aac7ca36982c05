package life.lifeos.feature.roomdetails.model

/** What the screen renders, derived from what the state knows rather than stored beside it, so the two can
 * only ever agree. The order is the decision: a failure outranks everything; until the listing is shown only
 * a skeleton appears; then come the rows, a query that found nothing, a pass still pending, and finally an
 * empty list. */
internal enum class InviteListView {
    Loading,
    Error,
    Empty,
    NotFound,
    People,
    ;

    companion object {
        /**
         * Order decides overlaps: a failure shows Error even when there are rows, and 3 rows while
         * a pass is pending show People.
         */
        fun of(state: InvitePickerModel.State, rows: Int): InviteListView = when {
            state.failure != null -> Error
            !state.listingShown -> Loading
            rows > 0 -> People
            // A non-empty query with no rows shows NotFound even while a pass is pending.
            state.listingQuery.isNotEmpty() -> NotFound
            state.pending -> Loading
            else -> Empty
        }
    }

    /** Whether the list is drawn for this view: only [Loading] and [People] draw it, the others render a
     * screen in its place. */
    val listed: Boolean
        get() = this == People || this == Loading
}
