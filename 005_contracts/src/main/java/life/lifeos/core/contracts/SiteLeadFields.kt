package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Поля **лида**: имя, телефон (сырой и нормализованный), комментарий и продукт.
 *
 * [phone] — телефон в том виде, в каком его ввели; [phoneNormalized] — его
 * нормализованная форма. Все поля обязательны при десериализации.
 */
@Serializable
data class SiteLeadFields(
    @SerialName("comment") val comment: String,
    @SerialName("name") val name: String,
    @SerialName("phone") val phone: String,
    @SerialName("phoneNormalized") val phoneNormalized: String,
    @SerialName("product") val product: String,
)
