/*
 * Bundles integer g with byte arrays p and random.
 */
package life.lifeos.core.telegramcalls

class DhParameters(val g: Int, val p: ByteArray, val random: ByteArray)
