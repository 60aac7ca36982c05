/*
 * JNA layout of one schema attribute, a name and an integer type, laid out in FieldOrder order.
 */
package life.lifeos.desktop.secure

import com.sun.jna.Structure

/** libsecret's `SecretSchemaAttribute` (`secret.h`). */
@Structure.FieldOrder("name", "type")
internal class SecretSchemaAttribute : Structure() {
    @JvmField var name: String? = null
    @JvmField var type: Int = 0
}
