package textutil

/**
 * Rewrites each match of a bracket regex in place: the match's first and last characters (its
 * brackets) are dropped, and the rest is put into format (a "%s" pattern), or stands bare when
 * format is null. "{a,b)" with "(%s)" gives "(a,b)"; "(x)" with null gives "x".
 */
object TextRegexUtils {
    @JvmStatic
    fun replaceMatches(text: StringBuilder, regex: Regex, format: String?) {
        val replaced = regex.replace(text) {
            val inner = it.value.substring(1, it.value.length - 1)
            if (format == null) inner else String.format(format, inner)
        }
        text.setLength(0)
        text.append(replaced)
    }
}
