package app.assumptions;

import android.content.Context;

import com.fenvetra.alpha.impl.WAAssumptionImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Texts and kinds of the answer's assumptions ("Assuming ... is ...; use as ... instead"). The
 * kind is the type's place among the known types; the formula kinds (solve for, select a formula,
 * its variables) are edited in place rather than listed as choices.
 */
public final class AssumptionText
{
    private static final List<String> FORMULA_TYPES = Arrays.asList("FormulaSolve", "FormulaSelect",
            "FormulaVariable", "FormulaVariableOption", "FormulaVariableInclude");

    private AssumptionText()
    {
    }

    /** The kind of an assumption type: 0-4 the formula kinds, 5 every other type. */
    public static int a(String type)
    {
        int index = FORMULA_TYPES.indexOf(type);
        return index >= 0 ? index : FORMULA_TYPES.size();
    }

    /** Whether the kind is one of the formula kinds. */
    public static boolean f(int kind)
    {
        return kind >= 0 && kind < FORMULA_TYPES.size();
    }

    /**
     * The assumption's text from its template: ${word} is the assumed word, ${desc1} the value
     * now assumed, ${desc2} the value at the given index (the first other value when the index is
     * the assumed one or out of range). Without a template the assumed value's description shows.
     * Not as a summary, an index names one value (its description: a choice row's label) and -1
     * the heading over the choices (the template's "Use as ... instead" part, or the template).
     */
    public static String d(Context context, WAAssumptionImpl assumption, int kind, int valueIndex, boolean summary)
    {
        String[] descriptions = assumption.e();
        int current = Math.max(0, Math.min(assumption.c() - 1, descriptions.length - 1));
        String assumed = descriptions.length > 0 ? descriptions[current] : "";
        int other = valueIndex;
        if (other < 0 || other >= descriptions.length || other == current)
        {
            other = descriptions.length > 1 ? (current == 0 ? 1 : 0) : current;
        }
        String alternative = descriptions.length > 0 ? descriptions[other] : "";
        if (!summary && valueIndex >= 0 && valueIndex < descriptions.length)
        {
            return descriptions[valueIndex];
        }
        String template = assumption.h();
        if (!summary && template != null && template.contains("Use as"))
        {
            return template.substring(template.indexOf("Use as")).replace("${desc2}", "\u2026");
        }
        if (template == null || template.isEmpty())
        {
            return assumed;
        }
        String text = template.replace("${word}", assumption.getWord())
                .replace("${desc1}", assumed)
                .replace("${desc2}", alternative);
        return summary ? text : b(text);
    }

    /** Whether the assumption shows the "use as ... instead" line: every kind but the formula ones. */
    public static boolean e(WAAssumptionImpl assumption)
    {
        return !f(a(assumption.getType()));
    }

    /** A template part as a label: its ${...} fields dropped and the ends trimmed. */
    public static String b(String template)
    {
        return template.replaceAll("\\$\\{[^}]*\\}", "").trim();
    }
}
