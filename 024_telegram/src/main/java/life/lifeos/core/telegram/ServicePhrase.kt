package life.lifeos.core.telegram

/**
 * Ключ фразы и её аргументы в виде пар.
 */
internal class ServicePhrase(
	val key: String,
	vararg val values: Pair<String, String>,
)
