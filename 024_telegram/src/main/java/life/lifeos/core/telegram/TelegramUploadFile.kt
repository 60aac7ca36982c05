package life.lifeos.core.telegram

import java.security.MessageDigest

import life.lifeos.core.network.MultipartForm

/**
 * Файл для отправки вложением. Волну можно приложить только к Ogg/Opus.
 */
class TelegramUploadFile(
    val name: String,
    val mime: String,
    val bytes: ByteArray,
    val waveform: TelegramWaveform? = null,
) {
    init {
        // Exact string comparison, so a MIME with parameters cannot carry a waveform.
        require(waveform == null || mime == TelegramWaveform.OGG_OPUS) { "волну сервер принимает только у Ogg/Opus" }
    }

    /** `true`, когда файл больше 16 МиБ. */
    val tooLarge: Boolean
        get() = bytes.size > 16_777_216

    /**
     * Отпечаток вложения — имя, mime, размер, SHA-256 содержимого и волна.
     */
    val shape: String
        get() {
            // An empty field stands for a missing waveform.
            val wave = waveform?.encoded ?: ""
            return listOf(name, mime, bytes.size.toString(), digest(), wave).joinToString("|")
        }

    /** Multipart-тело загрузки: id запроса, волна (если есть) и сам файл. */
    fun form(clientRequestId: String): MultipartForm {
        val form = MultipartForm()
        form.addField("clientRequestId", clientRequestId)
        waveform?.let { form.addField("waveform", it.encoded) }
        form.addFile(MultipartForm.FilePart("file", name, mime, bytes))
        return form
    }

    private fun digest(): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Two lowercase hex digits per byte, so 64 characters.
        return hash.joinToString("") { "%02x".format(it) }
    }
}
