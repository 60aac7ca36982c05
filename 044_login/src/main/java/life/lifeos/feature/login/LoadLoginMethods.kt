package life.lifeos.feature.login

/**
 * Loads the sign-in methods the login screen offers.
 */
suspend fun loadLoginMethods(model: LoginModel) = model.loadMethods()
