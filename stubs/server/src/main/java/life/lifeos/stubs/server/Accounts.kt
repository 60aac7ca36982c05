// Local stand-in for the program's server (which can't be had here): its sign-in. Accounts are
// made on the first verified e-mail code (or password enrollment, or provider sign-in), codes go to
// the server's log as the mail it would send, and sessions live in memory: a refresh credential
// that rotates and short-lived access tokens. The Google and Apple sign-in pages can't be had
// either: `/auth/{provider}/start` stands in for the browser round trip and the provider's account
// choice (an `email` query parameter names the account; without one the user cancelled).
package life.lifeos.stubs.server

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.contracts.AuthSession
import life.lifeos.core.contracts.AuthSessionSummary
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.contracts.CompletePassword
import life.lifeos.core.contracts.EmailAccount
import life.lifeos.core.contracts.EmailAccountAccount
import life.lifeos.core.contracts.OAuthExchange
import life.lifeos.core.contracts.PasswordCompletion
import life.lifeos.core.contracts.PasswordLogin
import life.lifeos.core.contracts.PasswordProof
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.contracts.RequestEnrollmentCode
import life.lifeos.core.contracts.RevokedSessions
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.contracts.VerifyOtp
import life.lifeos.core.contracts.VerifyPasswordCode
import kotlinx.serialization.json.JsonPrimitive

class Account(val id: String, val email: String, var displayName: String) {
    val created: Instant = Instant.now()
    var password: String? = null
}

/** A sign-in's answer: the body, and the refresh credential that goes in the cookie. */
class Issued(val session: AuthSession, val refreshCredential: String)

class Accounts(private val mail: (String) -> Unit) {
    private class Code(val value: String, val expires: Instant, val sent: Instant = Instant.now())
    private class Proof(val email: String, val purpose: PasswordPurpose, val expires: Instant)
    private class ProviderCode(val provider: String, val challenge: String, val email: String, val expires: Instant)
    private class Session(val account: Account, var credential: String, var previous: String?) {
        val id: String = UUID.randomUUID().toString()
        val created: Instant = Instant.now()
        var lastActive: Instant = created
    }
    private class Access(val session: Session, val expires: Instant)

    private val random = SecureRandom()
    private val byEmail = LinkedHashMap<String, Account>()
    private val codes = HashMap<String, Code>()
    private val passwordCodes = HashMap<String, Code>()
    private val proofs = HashMap<String, Proof>()
    private val providerCodes = HashMap<String, ProviderCode>()
    private val sessions = HashMap<String, Session>()
    private val access = HashMap<String, Access>()
    private val allocations = HashMap<String, Instant>()

    val all: Collection<Account> get() = byEmail.values

    fun byId(id: String): Account? = byEmail.values.firstOrNull { it.id == id }

    fun methods() = AuthMethods(apple = true, appleDevice = false, email = true, google = true, password = true)

    fun lookup(identifier: String) =
        EmailAccount(if (byEmail.containsKey(normalized(identifier))) EmailAccountAccount.Existing else EmailAccountAccount.New)

    fun requestCode(identifier: String) {
        val email = normalized(identifier)
        codes[email] = newCode(codes[email])
        mail("To: $email\nSubject: Your sign-in code\n\nYour sign-in code is ${codes.getValue(email).value}. It is valid for 10 minutes.")
    }

    /** A password code for [RequestEnrollmentCode.purpose]: enroll sets a first one, reset replaces one. */
    fun requestPasswordCode(input: RequestEnrollmentCode) {
        val email = normalized(input.identifier)
        val account = byEmail[email]
        if (input.purpose == PasswordPurpose.Enroll && account?.password != null) throw Refusal(409, "password_already_set")
        // A reset for an unknown address sends nothing, and says so to no one.
        if (input.purpose == PasswordPurpose.Reset && account == null) return
        passwordCodes[email] = newCode(passwordCodes[email])
        mail("To: $email\nSubject: Your password code\n\nYour code to ${if (input.purpose == PasswordPurpose.Reset) "reset" else "set"} your password is ${passwordCodes.getValue(email).value}.")
    }

    fun verifyPasswordCode(input: VerifyPasswordCode): PasswordProof {
        val email = normalized(input.identifier)
        val code = passwordCodes[email]
        if (code == null || code.expires < Instant.now()) throw Refusal(400, "otp_expired")
        if (code.value != input.code.trim()) throw Refusal(400, "otp_invalid")
        passwordCodes.remove(email)
        val proof = base64(bytes(32))
        proofs[proof] = Proof(email, input.purpose, Instant.now() + codeLifetime)
        return PasswordProof(proof)
    }

    /** Sets the password the proof allows; an enrollment for a new address makes the account. */
    fun completePassword(input: CompletePassword): PasswordCompletion {
        val email = normalized(input.identifier)
        val proof = proofs[input.proof]
        if (proof == null || proof.expires < Instant.now() || proof.email != email || proof.purpose != input.purpose) {
            throw Refusal(400, "password_proof_invalid")
        }
        val existing = byEmail[email]
        if (input.purpose == PasswordPurpose.Enroll && existing?.password != null) throw Refusal(409, "password_already_set")
        if (input.password.length < MIN_PASSWORD) throw Refusal(400, "password_too_short")
        proofs.remove(input.proof)
        val account = existing ?: newAccount(email, input.nickname)
        account.password = input.password
        mail("To: $email\nSubject: Your password was ${if (existing?.password != null) "changed" else "set"}\n\nYou can now sign in with your password.")
        return PasswordCompletion(created = existing == null, notificationDelivered = true)
    }

    /**
     * The provider's side of a sign-in: [email] is the account the user picks at the provider
     * (none: the user cancelled). The answer is where the browser goes back to.
     */
    fun providerStart(provider: String, challenge: String?, email: String?, urlScheme: String): String {
        val back = "$urlScheme://oauth/callback?provider=${encode(provider)}"
        if (email.isNullOrBlank()) return "$back&error=access_denied"
        if (challenge.isNullOrEmpty()) throw Refusal(400, "oauth_challenge_missing")
        val code = base64(bytes(32))
        providerCodes[code] = ProviderCode(provider, challenge, normalized(email), Instant.now() + codeLifetime)
        return "$back&code=$code"
    }

    /** A provider's code for a session, once, by the verifier whose SHA-256 is the start's challenge. */
    fun providerExchange(provider: String, input: OAuthExchange): Issued {
        val code = providerCodes.remove(input.code)
        val hashed = base64(MessageDigest.getInstance("SHA-256").digest(input.codeVerifier.toByteArray()))
        if (code == null || code.provider != provider || code.expires < Instant.now() || code.challenge != hashed) {
            throw Refusal(400, "oauth_expired")
        }
        val existing = byEmail[code.email]
        return issue(existing ?: newAccount(code.email, null), created = existing == null)
    }

    fun verifyCode(input: VerifyOtp): Issued {
        val email = normalized(input.identifier)
        val code = codes[email]
        if (code == null || code.expires < Instant.now()) throw Refusal(400, "otp_expired")
        if (code.value != input.code.trim()) throw Refusal(400, "otp_invalid")
        codes.remove(email)
        val existing = byEmail[email]
        return issue(existing ?: newAccount(email, null), created = existing == null)
    }

    fun passwordLogin(input: PasswordLogin): Issued {
        val account = byEmail[normalized(input.identifier)]
        if (account != null && account.password == null) throw Refusal(401, "password_not_set")
        if (account?.password == null || account.password != input.password) throw Refusal(401, "invalid_credentials")
        return issue(account, created = false)
    }

    /** Rotates the credential; the one just replaced answers `refresh_stale`, any other `session_invalid`. */
    fun refresh(credential: String?): Issued {
        val session = sessions[credential]
        if (session == null) {
            val stale = sessions.values.any { it.previous == credential && credential != null }
            throw if (stale) Refusal(409, "refresh_stale") else Refusal(401, "session_invalid")
        }
        sessions.remove(session.credential)
        session.previous = session.credential
        session.credential = newCredential()
        sessions[session.credential] = session
        return Issued(AuthSession(accessToken = accessToken(session), user = session.account.user), session.credential)
    }

    fun logout(credential: String?) {
        val session = sessions.remove(credential) ?: return
        access.values.removeIf { it.session === session }
    }

    /** The account behind a bearer token; an unknown or expired one answers `session_invalid`. */
    fun viewer(bearer: String?): Account {
        val found = access[bearer]
        if (found == null || found.expires < Instant.now() || sessions[found.session.credential] !== found.session) {
            throw Refusal(401, "session_invalid")
        }
        found.session.lastActive = Instant.now()
        return found.session.account
    }

    /** The signed-in sessions of the account behind [bearer], that one marked current. */
    fun sessions(bearer: String?): List<AuthSessionSummary> {
        val mine = viewerSession(bearer)
        return sessions.values.filter { it.account === mine.account }.sortedByDescending { it.lastActive }.map {
            AuthSessionSummary(
                createdAt = it.created.toString(), current = it === mine, expiresAt = (it.lastActive + refreshLifetime).toString(),
                id = it.id, lastActiveAt = it.lastActive.toString(),
            )
        }
    }

    /** Ends the session [id] of the same account, or with none every other one than the caller's. */
    fun revoke(bearer: String?, id: String?): RevokedSessions {
        val mine = viewerSession(bearer)
        val ended = sessions.values.filter { it.account === mine.account && if (id == null) it !== mine else it.id == id }
        if (id != null && ended.isEmpty()) throw Refusal(404, "session_not_found")
        ended.forEach { logout(it.credential) }
        return RevokedSessions(ended.size.toDouble())
    }

    /** A deleted account signs out everywhere, and its address may sign up anew. */
    fun delete(account: Account) {
        sessions.values.filter { it.account === account }.forEach { logout(it.credential) }
        byEmail.remove(account.email)
    }

    /**
     * The account's workspace: asked for the first time, it waits its turn in the queue, is then
     * provisioned and is ready [READY_AFTER] later. Nothing fails here, so a retry only starts one not asked for yet.
     */
    fun allocation(account: Account): RuntimeAllocationStatus {
        val waited = Duration.between(allocations.getOrPut(account.id) { Instant.now() }, Instant.now())
        val state = when {
            waited < QUEUED_FOR -> RuntimeAllocationStatusState.Queued
            waited < READY_AFTER -> RuntimeAllocationStatusState.Provisioning
            else -> RuntimeAllocationStatusState.Ready
        }
        return RuntimeAllocationStatus(
            ahead = if (state == RuntimeAllocationStatusState.Queued) 1.0 else null, code = null,
            firstInstall = state != RuntimeAllocationStatusState.Ready, state = state, waitedSeconds = waited.seconds.toDouble(),
        )
    }

    fun retryAllocation(account: Account) {
        allocation(account)
    }

    private fun viewerSession(bearer: String?) = access[bearer]?.session ?: throw Refusal(401, "session_invalid")

    private fun issue(account: Account, created: Boolean): Issued {
        val session = Session(account, newCredential(), previous = null)
        sessions[session.credential] = session
        return Issued(AuthSession(accessToken = accessToken(session), created = created, user = account.user), session.credential)
    }

    /** A three-part token whose middle part carries the claims the client reads (`exp`, `sid`, `tid`: the personal tenant, the account). */
    private fun accessToken(session: Session): String {
        val expires = Instant.now() + accessLifetime
        val claims = """{"sub":"${session.account.id}","sid":"${session.id}","tid":"${session.account.id}","exp":${expires.epochSecond}}"""
        // The third part is random bytes, not a signature over the first two, unlike a JWT with
        // alg none, whose third part is empty; the token is honoured only because viewer finds it
        // in the access map.
        val token = listOf("""{"alg":"none"}""", claims).joinToString(".") { base64(it.toByteArray()) } + "." + base64(bytes(16))
        access[token] = Access(session, expires)
        return token
    }

    private fun newAccount(email: String, nickname: String?): Account =
        Account(UUID.randomUUID().toString(), email, nickname?.trim()?.takeIf { it.isNotEmpty() } ?: email.substringBefore('@'))
            .also { byEmail[email] = it }

    /** A fresh six-digit code; asking again within [resendWait] is refused with the seconds left. */
    private fun newCode(previous: Code?): Code {
        val wait = previous?.let { Duration.between(Instant.now(), it.sent + resendWait).seconds }
        if (wait != null && wait > 0) throw Refusal(429, "rate_limited", mapOf("retryAfterSeconds" to JsonPrimitive(wait)))
        return Code((100000 + random.nextInt(900000)).toString(), Instant.now() + codeLifetime)
    }

    private fun encode(value: String) = URLEncoder.encode(value, Charsets.UTF_8)

    /** A UUID and a 43-character URL-safe secret joined by a dot. */
    private fun newCredential(): String = "${UUID.randomUUID()}.${base64(bytes(32))}"

    private fun bytes(count: Int) = ByteArray(count).also(random::nextBytes)

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun normalized(identifier: String): String {
        val email = identifier.trim().lowercase()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+"))) throw Refusal(400, "invalid_email")
        return email
    }

    private val Account.user get() = AuthUser(displayName = displayName, id = id)

    private companion object {
        val codeLifetime: Duration = Duration.ofMinutes(10)
        val accessLifetime: Duration = Duration.ofMinutes(15)
        val refreshLifetime: Duration = Duration.ofDays(30)
        val resendWait: Duration = Duration.ofSeconds(60)
        val QUEUED_FOR: Duration = Duration.ofSeconds(5)
        val READY_AFTER: Duration = Duration.ofSeconds(15)
        const val MIN_PASSWORD = 8
    }
}
