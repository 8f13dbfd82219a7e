package com.fenvetra.android.alphapro.fragment

import kotlin.text.MatchResult

/**
 * A match shorter than three characters makes substring throw; a three-character match gives "()".
 */
internal object FlattenParenthesesTransform : (MatchResult) -> CharSequence
{
    override fun invoke(matchResult: MatchResult): CharSequence
    {
        // drops the first two characters and the last one of the match and wraps the rest in bare parentheses
        return "(${matchResult.value.substring(2, matchResult.value.length - 1)})"
    }
}
