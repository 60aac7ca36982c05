/*
 * Describes one variant for a DiscriminatedUnionSerializer. matches picks the variant for a value
 * being written, decode reads the whole wire object, and encode returns only the fields. The two
 * factories cover variants with fields, which delegate to a kotlinx serializer through the Json
 * instance of the encoder or decoder, and variants that are their tag alone.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.reflect.KClass

/**
 * One known variant of a [DiscriminatedUnionSerializer]: the discriminator value [tag] and how the
 * variant's fields are read from and written to the wire object.
 */
abstract class UnionVariant<out T : Any>(val tag: String) {
    /**
     * True when value belongs to this variant. Payload variants test this by class and singletons
     * by equality.
     */
    abstract fun matches(value: Any): Boolean

    /** Reads the variant from the whole wire object, discriminator included. */
    abstract fun decode(json: JsonDecoder, obj: JsonObject): T

    /** The variant's fields; the union adds the discriminator. */
    abstract fun encode(json: JsonEncoder, value: Any): Map<String, JsonElement>

    companion object {
        /** A variant that carries fields, decoded with [serializer]. */
        fun <T : Any, S : T> payload(tag: String, type: KClass<S>, serializer: KSerializer<S>): UnionVariant<T> =
            object : UnionVariant<T>(tag) {
                override fun matches(value: Any) = type.isInstance(value)
                // The discriminator key is passed to serializer along with the fields.
                override fun decode(json: JsonDecoder, obj: JsonObject): T = json.json.decodeFromJsonElement(serializer, obj)
                @Suppress("UNCHECKED_CAST")
                override fun encode(json: JsonEncoder, value: Any): Map<String, JsonElement> =
                    json.json.encodeToJsonElement(serializer, value as S).jsonObject
            }

        /** A variant that is its tag alone: it always reads as the one [value]. */
        fun <T : Any, S : T> singleton(tag: String, value: S): UnionVariant<T> {
            // The value is copied because the parameter named value in the overrides below shadows
            // the outer one.
            val only = value
            return object : UnionVariant<T>(tag) {
                /**
                 * Equality uses equals, so a data object matches only itself.
                 */
                override fun matches(value: Any) = value == only
                override fun decode(json: JsonDecoder, obj: JsonObject): T = only
                /**
                 * No fields are written, so the wire object holds only the discriminator.
                 */
                override fun encode(json: JsonEncoder, value: Any): Map<String, JsonElement> = emptyMap()
            }
        }
    }
}
