package com.fenvetra.android.alphapro.fragment

import kotlin.text.MatchResult

/**
 * A match shorter than four characters makes substring throw. "((x))" gives "(x)".
 */
internal object FlattenParenthesesTransform : (MatchResult) -> CharSequence
{
    override fun invoke(matchResult: MatchResult): CharSequence
    {
        // drops the first two characters and the last two of the match and wraps the rest in bare parentheses
        return "(${matchResult.value.substring(2, matchResult.value.length - 2)})"
    }
}
