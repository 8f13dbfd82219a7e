/*
 * STAND-IN for the app's native library, which can't be had: the application creates it on ARM
 * devices, and the query input's instant-math line asks it for the value of the typed text. This
 * stand-in works the value out in Java for arithmetic: numbers, + - * / ^, parentheses and signs.
 */
package s8;

import java.math.BigDecimal;
import java.math.MathContext;

public final class NativeLibrary {

    /**
     * The value of input to digits significant digits, or null when input isn't arithmetic or has
     * no value (e.g. a division by zero). With exact, only a value that needs no rounding.
     */
    public String calculate(String input, int digits, boolean exact) {
        try {
            Evaluator evaluator = new Evaluator(input, exact ? MathContext.UNLIMITED : new MathContext(digits));
            BigDecimal value = evaluator.sum();
            if (evaluator.pos != evaluator.text.length()) {
                return null;
            }
            BigDecimal rounded = value.round(new MathContext(digits));
            if (exact && rounded.compareTo(value) != 0) {
                return null;
            }
            value = rounded.stripTrailingZeros();
            return value.abs().compareTo(BigDecimal.TEN.pow(digits)) < 0 ? value.toPlainString() : value.toString();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    private static final class Evaluator {
        final String text;
        final MathContext context;
        int pos;

        Evaluator(String input, MathContext context) {
            this.text = input.replace(" ", "");
            this.context = context;
        }

        BigDecimal sum() {
            BigDecimal value = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                char op = text.charAt(pos++);
                BigDecimal right = product();
                value = op == '+' ? value.add(right) : value.subtract(right);
            }
            return value;
        }

        BigDecimal product() {
            BigDecimal value = signed();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                char op = text.charAt(pos++);
                BigDecimal right = signed();
                value = op == '*' ? value.multiply(right) : value.divide(right, context);
            }
            return value;
        }

        BigDecimal signed() {
            if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
                return text.charAt(pos++) == '-' ? signed().negate() : signed();
            }
            return power();
        }

        BigDecimal power() {
            BigDecimal base = atom();
            if (pos < text.length() && text.charAt(pos) == '^') {
                pos++;
                BigDecimal exponent = signed();
                int n = exponent.intValueExact();
                return n >= 0 ? base.pow(n) : BigDecimal.ONE.divide(base.pow(-n), context);
            }
            return base;
        }

        BigDecimal atom() {
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                BigDecimal value = sum();
                if (pos >= text.length() || text.charAt(pos) != ')') {
                    throw new NumberFormatException("missing )");
                }
                pos++;
                return value;
            }
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return new BigDecimal(text.substring(start, pos));
        }
    }
}
