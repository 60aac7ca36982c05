/*
 * The ntgcalls version that TelegramCallsLibrary uses to build its source link.
 */
package life.lifeos.core.notices

internal const val NTGCALLS_VERSION = "3.0.2"
