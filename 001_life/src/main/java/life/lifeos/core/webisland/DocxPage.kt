package life.lifeos.core.webisland

// The converter page: only the script we ship plus the conversion entry, under a CSP that
// blocks remote fetches.
internal object DocxPage {
    // Under the reserved .invalid domain, so it never resolves.
    const val ORIGIN = "https://docx.lifeos.invalid"
    /**
     * Inline scripts may run because the page embeds all of its code, connect-src 'self' keeps any
     * fetch on the converter origin, and everything else is denied.
     */
    const val POLICY =
        "default-src 'none'; script-src 'unsafe-inline'; connect-src 'self'; base-uri 'none'; form-action 'none'"
    // A dead page must not hold the future open forever.
    const val TIMEOUT_MILLIS: Long = 30_000

    // Runs the conversion and reports the HTML, or the error reason, through `done`;
    // `result.messages` is dropped.
    private const val CONVERT = """function lifeosConvert(input, done) {
  function reason(error) { return String(error && error.message || error); }
  Promise.resolve().then(input).then(function (buffer) {
    return mammoth.convertToHtml({ arrayBuffer: buffer });
  }).then(function (result) { done(true, result.value); }, function (error) { done(false, reason(error)); });
}"""

    /**
     * The shipped script comes first, then start follows lifeosConvert in the same tag, so both
     * names exist by the time start runs.
     */
    fun html(script: String, start: String): String = """<!doctype html><html><head><meta charset="utf-8">""" +
        """<meta http-equiv="Content-Security-Policy" content="$POLICY"></head><body>""" +
        "<script>$script</script><script>$CONVERT\n$start</script></body></html>"
}
