/*
 * Mirrors libsecret's schema struct as a JNA Structure for passing to native calls; FieldOrder
 * fixes the native field layout, so the order and types here must match it.
 */
package life.lifeos.desktop.secure

import com.sun.jna.Pointer
import com.sun.jna.Structure

/** libsecret's `SecretSchema` (`secret.h`). */
@Structure.FieldOrder("name", "flags", "attributes", "reserved", "reserved1", "reserved2", "reserved3", "reserved4", "reserved5", "reserved6", "reserved7")
internal class SecretSchema : Structure() {
    @JvmField var name: String? = null
    @JvmField var flags: Int = 0
    /**
     * Built with toArray so all 32 attribute structs sit contiguously in one memory block, as an
     * inline native array needs.
     */
    @JvmField var attributes: Array<SecretSchemaAttribute> =
        SecretSchemaAttribute().toArray(ATTRIBUTE_SLOTS) as Array<SecretSchemaAttribute>
    @JvmField var reserved: Int = 0
    @JvmField var reserved1: Pointer? = null
    @JvmField var reserved2: Pointer? = null
    @JvmField var reserved3: Pointer? = null
    @JvmField var reserved4: Pointer? = null
    @JvmField var reserved5: Pointer? = null
    @JvmField var reserved6: Pointer? = null
    @JvmField var reserved7: Pointer? = null

    private companion object {
        /** Number of attribute slots in libsecret's schema struct. */
        const val ATTRIBUTE_SLOTS = 32
    }
}
