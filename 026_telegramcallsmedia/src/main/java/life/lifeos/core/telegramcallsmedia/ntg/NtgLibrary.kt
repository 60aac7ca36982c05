/*
 * Abstracts a loaded ntgcalls library: its version, protocol info, device lists and new engines.
 */
package life.lifeos.core.telegramcallsmedia.ntg

interface NtgLibrary {
    fun version(): String

    fun protocol(): NtgProtocolInfo

    fun devices(): NtgDevices

    fun newEngine(): NtgEngine
}
