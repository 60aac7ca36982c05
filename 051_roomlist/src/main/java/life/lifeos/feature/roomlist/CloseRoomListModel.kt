package life.lifeos.feature.roomlist

// Closes a remembered room list model when it is released.
internal object CloseRoomListModel : (RoomListModel) -> Unit {
    /**
     * A single stateless instance that can be shared by every remembered model.
     */
    override fun invoke(model: RoomListModel) {
        model.close()
    }
}
