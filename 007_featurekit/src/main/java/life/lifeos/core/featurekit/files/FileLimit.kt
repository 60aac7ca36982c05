/*
 * Supplies the byte allowance that FileIntake reads again on every copy.
 */
package life.lifeos.core.featurekit.files

fun interface FileLimit {
    fun bytes(): Long
}
