/*
 * Serializable flag set for install, remove and update, with an optional reason; install has no
 * default and must always be supplied.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault on remove and update writes them into serialized output even when they keep their
 * default of true.
 */
@Serializable
data class NativeSkillByteActions(
    val install: Boolean,
    val reason: String? = null,
    @EncodeDefault
    val remove: Boolean = true,
    @EncodeDefault
    val update: Boolean = true,
)
