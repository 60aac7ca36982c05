/*
 * Maps PushDecryptFailure to its raw code and back via of, so unrecognised codes become Unknown.
 */
package life.lifeos.core.contracts

object PushDecryptFailureSerializer : OpenEnumSerializer<PushDecryptFailure>(
    "PushDecryptFailure",
    PushDecryptFailure.Companion::of,
    { it.raw },
)
