package life.lifeos.core.telegram

import life.lifeos.core.strings.StringKey

/**
 * Ключ фразы и её аргументы в виде пар.
 */
internal class ServicePhrase(
	val key: StringKey,
	vararg val values: Pair<String, String>,
)
