package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Сохранённый логин сайта, привязанный к [origin].
 *
 * [identifier]/[label] — необязательные поля; при отсутствии в данных
 * принимают `null`, но при сериализации пишутся всегда. [savedAt] — момент
 * сохранения.
 */
@Serializable
data class SiteLogin(
    @SerialName("identifier") @EncodeDefault val identifier: String? = null,
    @SerialName("label") @EncodeDefault val label: String? = null,
    @SerialName("origin") val origin: String,
    @SerialName("savedAt") val savedAt: String,
)
