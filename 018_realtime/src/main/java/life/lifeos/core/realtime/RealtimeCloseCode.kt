/*
 * Holds integer close codes for disconnect calls and revoked sessions.
 */
package life.lifeos.core.realtime

object RealtimeCloseCode {
    const val disconnectCalled = 0
    const val sessionRevoked = 3503
}
