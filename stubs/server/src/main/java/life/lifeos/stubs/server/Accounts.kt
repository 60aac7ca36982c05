// Local stand-in for the program's server (which can't be had here): its sign-in. Accounts are
// made on the first verified e-mail code, the code goes to the server's log as the mail it would
// send, and sessions live in memory: a refresh credential that rotates and short-lived access
// tokens.
package life.lifeos.stubs.server

import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.contracts.AuthSession
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.contracts.EmailAccount
import life.lifeos.core.contracts.EmailAccountAccount
import life.lifeos.core.contracts.PasswordLogin
import life.lifeos.core.contracts.VerifyOtp

class Account(val id: String, val email: String, var displayName: String) {
    var password: String? = null
}

/** A sign-in's answer: the body, and the refresh credential that goes in the cookie. */
class Issued(val session: AuthSession, val refreshCredential: String)

class Accounts(private val mail: (String) -> Unit) {
    private class Code(val value: String, val expires: Instant)
    private class Session(val account: Account, var credential: String, var previous: String?) {
        val id: String = UUID.randomUUID().toString()
    }
    private class Access(val session: Session, val expires: Instant)

    private val random = SecureRandom()
    private val byEmail = LinkedHashMap<String, Account>()
    private val codes = HashMap<String, Code>()
    private val sessions = HashMap<String, Session>()
    private val access = HashMap<String, Access>()

    val all: Collection<Account> get() = byEmail.values

    fun byId(id: String): Account? = byEmail.values.firstOrNull { it.id == id }

    fun methods() = AuthMethods(apple = false, appleDevice = false, email = true, google = false, password = true)

    fun lookup(identifier: String) =
        EmailAccount(if (byEmail.containsKey(normalized(identifier))) EmailAccountAccount.Existing else EmailAccountAccount.New)

    fun requestCode(identifier: String) {
        val email = normalized(identifier)
        val code = (100000 + random.nextInt(900000)).toString()
        codes[email] = Code(code, Instant.now() + codeLifetime)
        mail("To: $email\nSubject: Your sign-in code\n\nYour sign-in code is $code. It is valid for 10 minutes.")
    }

    fun verifyCode(input: VerifyOtp): Issued {
        val email = normalized(input.identifier)
        val code = codes[email]
        if (code == null || code.expires < Instant.now()) throw Refusal(400, "otp_expired")
        if (code.value != input.code.trim()) throw Refusal(400, "otp_invalid")
        codes.remove(email)
        val existing = byEmail[email]
        val account = existing ?: Account(UUID.randomUUID().toString(), email, email.substringBefore('@'))
            .also { byEmail[email] = it }
        return issue(account, created = existing == null)
    }

    fun passwordLogin(input: PasswordLogin): Issued {
        val account = byEmail[normalized(input.identifier)]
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
        return found.session.account
    }

    private fun issue(account: Account, created: Boolean): Issued {
        val session = Session(account, newCredential(), previous = null)
        sessions[session.credential] = session
        return Issued(AuthSession(accessToken = accessToken(session), created = created, user = account.user), session.credential)
    }

    /** A three-part token whose middle part carries the claims the client reads (`exp`, `sid`). */
    private fun accessToken(session: Session): String {
        val expires = Instant.now() + accessLifetime
        val claims = """{"sub":"${session.account.id}","sid":"${session.id}","exp":${expires.epochSecond}}"""
        val token = listOf("""{"alg":"none"}""", claims).joinToString(".") { base64(it.toByteArray()) } + "." + base64(bytes(16))
        access[token] = Access(session, expires)
        return token
    }

    /** A UUID and a 43-character URL-safe secret joined by a dot. */
    private fun newCredential(): String = "${UUID.randomUUID()}.${base64(bytes(32))}"

    private fun bytes(count: Int) = ByteArray(count).also(random::nextBytes)

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun normalized(identifier: String): String {
        val email = identifier.trim().lowercase()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+"))) throw Refusal(400, "email_invalid")
        return email
    }

    private val Account.user get() = AuthUser(displayName = displayName, id = id)

    private companion object {
        val codeLifetime: Duration = Duration.ofMinutes(10)
        val accessLifetime: Duration = Duration.ofMinutes(15)
    }
}
