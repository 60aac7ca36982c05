package life.lifeos.core.session

// The shape and the cookie name of the refresh credential: a UUID and a PKCE-shaped
// secret joined by a dot.
internal object RefreshCredentialFormat {
    const val cookieName: String = "lifeos_refresh"

    fun isValid(value: String): Boolean {
        // Splits at the first dot only, so any later dots stay in the secret that
        // PKCE.isValidCredential judges.
        val parts = value.split(".", limit = 2)

        return parts.size == 2 && uuid.matches(parts[0]) && PKCE.isValidCredential(parts[1])
    }

    private val uuid = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
}
