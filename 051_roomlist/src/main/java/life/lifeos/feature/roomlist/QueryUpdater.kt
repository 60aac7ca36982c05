package life.lifeos.feature.roomlist

// Forwards query edits from the query bar to the model.
internal class QueryUpdater(
    private val model: RoomListModel,
) : (String) -> Unit {
    /**
     * Called on every edit, and the model receives the query text unchanged.
     */
    override fun invoke(query: String) {
        model.updateQuery(query)
    }
}
