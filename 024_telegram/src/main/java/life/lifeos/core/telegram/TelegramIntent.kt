package life.lifeos.core.telegram

import kotlinx.serialization.serializer

import life.lifeos.core.contracts.contractJson

/**
 * What an intent records: the action, and a description made of the target and
 * the encoded body.
 */
data class TelegramIntent(val action: String, val shape: String) {
    companion object {
        /**
         * The shape is the target, a space, then the body's JSON. Reified so the serializer
         * matches Body.
         */
        inline fun <reified Body : Any> of(action: String, target: String, body: Body) =
            TelegramIntent(action, "$target ${contractJson.encodeToString(serializer<Body>(), body)}")
    }
}
