package life.lifeos.feature.roomlist

// Pull-to-refresh callback for the room list page.
internal class RefreshRoomList(private val model: RoomListModel) : suspend () -> Unit {
    /**
     * The caller resumes only after the model's refresh completes.
     */
    override suspend fun invoke() {
        model.refresh()
    }
}
