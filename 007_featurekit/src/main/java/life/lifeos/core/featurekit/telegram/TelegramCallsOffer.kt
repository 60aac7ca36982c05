package life.lifeos.core.featurekit.telegram

/**
 * Продуктовый отказ для Telegram-call.
 */
object TelegramCallsOffer {
    /**
     * Checks run in order and the first match wins. With no media and the server off, the result
     * is "no_media". An unknown server differs from a disabled one. Null means calls are allowed.
     */
    fun refusal(mediaInBuild: Boolean, server: Boolean?, enabledByPerson: Boolean): String? =
        when {
            !mediaInBuild -> "no_media"
            server == null -> "server_unknown"
            !server -> "server_disabled"
            !enabledByPerson -> "disabled"
            else -> null
        }

    /** Звонки доступны, только когда медиа есть в сборке и сервер их включил. */
    fun available(mediaInBuild: Boolean, server: Boolean?): Boolean =
        mediaInBuild && server == true

    /**
     * Видео предлагается только без отказа в звонках и при поддержке видео
     * и медиа, и сервером.
     */
    fun videoOffered(callsRefusal: String?, mediaVideo: Boolean, serverVideo: Boolean): Boolean =
        callsRefusal == null && mediaVideo && serverVideo
}
