/*
 * Serializes MediaJobActivity as its raw string and reads it back through MediaJobActivity.of.
 */
package life.lifeos.core.contracts

object MediaJobActivitySerializer : OpenEnumSerializer<MediaJobActivity>(
    "MediaJobActivity",
    MediaJobActivity.Companion::of,
    { it.raw },
)
