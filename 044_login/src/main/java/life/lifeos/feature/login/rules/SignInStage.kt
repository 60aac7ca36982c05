package life.lifeos.feature.login.rules

/** Which step of the sign-in flow the user is on. */
enum class SignInStage { Email, SignIn }
