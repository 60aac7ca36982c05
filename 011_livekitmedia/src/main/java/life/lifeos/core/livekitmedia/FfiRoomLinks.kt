package life.lifeos.core.livekitmedia

import life.lifeos.core.calls.CallAudioProfile

/**
 * [RoomLinks] над LiveKit FFI: все ссылки на комнату строятся из одного общего [FfiRuntime].
 *
 * Сначала удерживается звук по профилю разговора, потом строится [FfiRoomLink]. Если создание упало,
 * удержание отпускается и ошибка уходит дальше.
 */
class FfiRoomLinks(
    private val runtime: FfiRuntime,
    private val audio: RoomAudio,
) : RoomLinks {
    override fun open(video: Boolean): RoomLink {
        val hold = audio.activate(CallAudioProfile.of(video))
        return try {
            FfiRoomLink(runtime, hold)
        } catch (failure: Throwable) {
            hold.release()
            throw failure
        }
    }
}
