package life.lifeos.core.realtime

/**
 * A token refresh failure other than an unauthorized session, reported to the library
 * apart from [io.github.centrifugal.centrifuge.UnauthorizedException].
 */
internal class TokenRefreshFailure(reason: String) : Exception(reason)
