package life.lifeos.feature.login.rules

/** How the user is signing in to the account they just identified ([SignInProgress]). */
enum class SignInMethod { Password, Code }
