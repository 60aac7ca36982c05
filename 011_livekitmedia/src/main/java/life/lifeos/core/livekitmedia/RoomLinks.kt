package life.lifeos.core.livekitmedia

/** Opens room sessions. */
interface RoomLinks {
    /**
     * Whether the session carries video is fixed here, before open is called.
     */
    fun open(video: Boolean): RoomLink
}
