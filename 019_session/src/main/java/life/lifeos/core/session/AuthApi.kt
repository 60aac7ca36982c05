/*
 * Wraps the authentication HTTP endpoints: each public method encodes its request with
 * contractJson, sends it through perform, and decodes the reply. perform stamps an Origin header
 * on every non-GET request and a refresh cookie when one is given. It turns transport exceptions
 * and non-success statuses into ApiError, and a refused UpgradeRequired reply flags the shared
 * UpgradeMonitor. Calls that open a session go through issued, which decodes an AuthSession,
 * insists on a well-formed refresh cookie, and reads the server clock from the Date header.
 */
package life.lifeos.core.session

import java.net.URI
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.serializer
import life.lifeos.core.contracts.AppleNativeCode
import life.lifeos.core.contracts.AppleNativeSignIn
import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.contracts.AuthSession
import life.lifeos.core.contracts.CompletePassword
import life.lifeos.core.contracts.EmailAccount
import life.lifeos.core.contracts.EmailLookup
import life.lifeos.core.contracts.OAuthExchange
import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.contracts.OrganizationInvitationPreview
import life.lifeos.core.contracts.PasswordCompletion
import life.lifeos.core.contracts.PasswordLogin
import life.lifeos.core.contracts.PasswordProof
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.contracts.RequestEnrollmentCode
import life.lifeos.core.contracts.RequestOtp
import life.lifeos.core.contracts.VerifyOtp
import life.lifeos.core.contracts.VerifyPasswordCode
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Contour
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.URLQueryItem
import life.lifeos.core.network.UpgradeMonitor

/**
 * The authentication endpoints. A response asking for an upgrade flips the upgrade monitor.
 */
class AuthApi(
    private val transport: HTTPTransport,
    private val factory: RequestFactory,
    private val upgrade: UpgradeMonitor = UpgradeMonitor(),
) {
    /**
     * Read through to the factory on every access, so this class holds no contour of its own.
     */
    val contour: Contour get() = factory.contour

    /**
     * A GET with an empty query list and no body; the reply decodes straight into AuthMethods.
     */
    suspend fun methods(): AuthMethods = decode(perform(Endpoint(HTTPMethod.Get, "/auth/methods", NoContent.serializer(), query = emptyList())))

    suspend fun lookup(email: String): EmailAccount = decode(
        perform(Endpoint(HTTPMethod.Post, "/auth/email", NoContent.serializer(), body = RequestBody.Json(contractJson.encodeToString(EmailLookup.serializer(), EmailLookup(email)).encodeToByteArray()))),
    )

    /**
     * The reply body is discarded. Only a failure has an effect, thrown by perform as an ApiError.
     */
    suspend fun requestCode(email: String) {
        perform(Endpoint(HTTPMethod.Post, "/auth/request-otp", NoContent.serializer(), body = RequestBody.Json(contractJson.encodeToString(RequestOtp.serializer(), RequestOtp("email", email)).encodeToByteArray())))
    }

    /**
     * The channel is fixed to "email" and rememberMe is always true, so callers cannot ask for a
     * short-lived session here.
     */
    suspend fun verifyCode(email: String, code: String): IssuedSession =
        issued(perform(Endpoint(HTTPMethod.Post, "/auth/verify-otp", NoContent.serializer(), body = RequestBody.Json(contractJson.encodeToString(VerifyOtp.serializer(), VerifyOtp(channel = "email", code = code, identifier = email, rememberMe = true)).encodeToByteArray()))))

    /**
     * PasswordLogin is built positionally, so reordering its constructor parameters would silently
     * swap what is sent.
     */
    suspend fun signIn(email: String, password: String): IssuedSession =
        issued(perform(Endpoint(HTTPMethod.Post, "/auth/password/login", NoContent.serializer(), body = RequestBody.Json(contractJson.encodeToString(PasswordLogin.serializer(), PasswordLogin(email, password, true)).encodeToByteArray()))))

    /**
     * The password defaults to null and is passed into RequestEnrollmentCode as-is. Whether it
     * appears in the JSON depends on contractJson's settings.
     */
    suspend fun requestPasswordCode(email: String, purpose: PasswordPurpose, password: String? = null) {
        perform(
            Endpoint(
                HTTPMethod.Post, "/auth/password/request", NoContent.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(RequestEnrollmentCode.serializer(), RequestEnrollmentCode(email, password, purpose)).encodeToByteArray()),
            ),
        )
    }

    /**
     * Decodes into a PasswordProof. Nothing from that proof is stored here, so the caller must
     * keep it for completePassword.
     */
    suspend fun verifyPasswordCode(email: String, purpose: PasswordPurpose, code: String): PasswordProof =
        decode(
            perform(
                Endpoint(
                    HTTPMethod.Post, "/auth/password/verify", NoContent.serializer(),
                    body = RequestBody.Json(contractJson.encodeToString(VerifyPasswordCode.serializer(), VerifyPasswordCode(code, email, purpose)).encodeToByteArray()),
                ),
            ),
        )

    /**
     * The proof string is forwarded unchecked alongside the new password; any rejection arrives
     * from the server as an ApiError through perform.
     */
    suspend fun completePassword(email: String, purpose: PasswordPurpose, proof: String, password: String): PasswordCompletion =
        decode(
            perform(
                Endpoint(
                    HTTPMethod.Post, "/auth/password/complete", NoContent.serializer(),
                    body = RequestBody.Json(
                        contractJson.encodeToString(
                            CompletePassword.serializer(),
                            CompletePassword(identifier = email, password = password, proof = proof, purpose = purpose),
                        ).encodeToByteArray(),
                    ),
                ),
            ),
        )

    /** Builds the web OAuth start URL for the given provider. */
    suspend fun oauthStartURL(provider: OAuthProvider, pkce: PKCE): URI {
        // No request passes through perform here, so the network is prepared explicitly before the
        // URL is derived from the contour. Only a URI is built; nothing is sent.
        contour.prepareNetwork()
        return contour.apiURL(
            path = "/auth/${provider.raw}/start",
            query = listOf(
                URLQueryItem("returnTo", "/"),
                URLQueryItem("codeChallenge", pkce.challenge),
                URLQueryItem("rememberMe", "true"),
                URLQueryItem("client", "mobile"),
            ),
        )
    }

    /** Exchanges an OAuth callback code for a session. */
    suspend fun exchange(provider: OAuthProvider, code: String, pkce: PKCE): IssuedSession =
        issued(
            perform(
                Endpoint(
                    HTTPMethod.Post, "/auth/${provider.raw}/exchange", NoContent.serializer(),
                    body = RequestBody.Json(contractJson.encodeToString(OAuthExchange.serializer(), OAuthExchange(code = code, codeVerifier = pkce.verifier)).encodeToByteArray()),
                ),
            ),
        )

    /** Signs in with Apple using a native identity token; returns the issued code. */
    suspend fun appleDeviceCode(identityToken: String, pkce: PKCE, user: String?): String {
        // Only the PKCE challenge goes to the server. The verifier stays with the caller's PKCE,
        // matching exchange, which sends the verifier.
        val response = perform(
            Endpoint(
                HTTPMethod.Post, "/auth/apple/native", NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        AppleNativeSignIn.serializer(),
                        AppleNativeSignIn(
                            codeChallenge = pkce.challenge,
                            identityToken = identityToken,
                            rememberMe = true,
                            returnTo = "/",
                            user = user,
                        ),
                    ).encodeToByteArray(),
                ),
            ),
        )
        // Only the code field of the reply is returned; unlike exchange, no session or refresh
        // cookie is read here.
        return decode<AppleNativeCode>(response).code
    }

    /**
     * The token travels in the query string because this is a GET, which also means perform adds
     * no Origin header.
     */
    suspend fun organizationInvitationPreview(token: String): OrganizationInvitationPreview =
        decode(
            perform(
                Endpoint(
                    HTTPMethod.Get, "/organization-invitations/preview", NoContent.serializer(),
                    query = listOf(URLQueryItem("token", token)),
                ),
            ),
        )

    /** Rotates the refresh credential, bounded by the refresh deadline. */
    internal suspend fun refresh(credential: String): IssuedSession =
        issued(
            perform(
                Endpoint(HTTPMethod.Post, "/auth/refresh", NoContent.serializer(), body = RequestBody.EmptyObject)
                    .copy(timeout = refreshDeadline),
                refreshToken = credential,
            ),
        )

    /** Revokes the refresh credential on the server. */
    internal suspend fun logout(credential: String) {
        // The credential rides in the Cookie header, not the body, which is an empty JSON object.
        // The reply is ignored unless it fails.
        perform(Endpoint(HTTPMethod.Post, "/auth/logout", NoContent.serializer(), body = RequestBody.EmptyObject), refreshToken = credential)
    }

    // --- plumbing ---

    private suspend fun perform(endpoint: Endpoint<NoContent>, refreshToken: String? = null): HTTPResponse {
        // The second argument to factory.request is always null in this class.
        val (prepared, body) = factory.request(endpoint, null)
        var request = prepared.withBody(body)
        // Only non-GET requests carry Origin, taken from the contour on each call.
        if (endpoint.method != HTTPMethod.Get) request = request.withHeader("Origin", contour.origin)
        // The cookie name matches the one issued reads back, so a credential from issued can be
        // sent here unchanged.
        if (refreshToken != null) request = request.withHeader("Cookie", "lifeos_refresh=$refreshToken")

        val response = try {
            transport.send(request)
        } catch (cause: Exception) {
            // Cancellation is rethrown untouched. Wrapping it in ApiError would make a cancelled
            // coroutine look like a network failure.
            if (cause is CancellationException) throw cause
            val error = ApiError.wrap(cause)
            // Only endpoints with reselectsEntry report the failed URL and the wrapped error to
            // the contour. The error is thrown either way.
            if (endpoint.reselectsEntry) contour.connectionFailed(request.url, error)
            throw error
        }
        // The refused helper is evaluated for its side effect before throwing, so the upgrade flag
        // is set before the caller sees the error.
        if (!response.isSuccess) throw refused(response)
        return response
    }

    /** Maps a failed response to an error, flagging a required upgrade on the shared monitor. */
    private fun refused(response: HTTPResponse): ApiError {
        val error = ApiError.from(response)
        // Compared by equality against ApiError.UpgradeRequired. Any other failure passes through
        // without touching the monitor.
        if (error == ApiError.UpgradeRequired) upgrade.markUpgradeRequired()
        return error
    }

    private fun issued(response: HTTPResponse): IssuedSession {
        // The body is decoded first, so a malformed body surfaces as ApiError.Decoding even when
        // the cookie is also missing.
        val session = decode<AuthSession>(response)
        val cookie = response.cookies["lifeos_refresh"]
        // A cookie that is absent and one that fails RefreshCredentialFormat produce the same
        // error, so a session is never returned without a usable refresh credential.
        if (cookie == null || !RefreshCredentialFormat.isValid(cookie)) throw SessionFailure.RefreshCookieMissing
        return IssuedSession(session = session, refreshCredential = cookie, serverTime = serverTime(response))
    }

    /** The server `Date` header, or null when it is absent or unparseable. */
    private fun serverTime(response: HTTPResponse): Instant? {
        // A missing header yields null, so serverTime can be null even on a successful response.
        val header = response.header("date") ?: return null
        return try {
            // Parsed as RFC 1123 with its zone and converted to an Instant. Any other layout is
            // caught below and becomes null instead of failing the sign-in.
            ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
        } catch (_: DateTimeParseException) {
            null
        }
    }

    /**
     * Value is reified so both the serializer and the class name in the error come from the call
     * site's type argument.
     */
    private inline fun <reified Value> decode(response: HTTPResponse): Value =
        try {
            // The body bytes are decoded with decodeToString, which assumes UTF-8, before JSON
            // parsing.
            contractJson.decodeFromString(serializer<Value>(), response.body.decodeToString())
        } catch (cause: IllegalArgumentException) {
            // kotlinx.serialization's SerializationException extends IllegalArgumentException, so
            // parse errors land here too. An anonymous type is labelled "?".
            throw ApiError.Decoding.of(Value::class.simpleName ?: "?", cause)
        }

    /**
     * refreshDeadline is public on the companion and overrides the endpoint timeout only for
     * refresh.
     */
    companion object {
        // Timeout applied to the refresh request.
        val refreshDeadline = 12.seconds
    }
}
