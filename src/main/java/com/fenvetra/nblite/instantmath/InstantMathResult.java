package com.fenvetra.nblite.instantmath;

/**
 * The results of an instant math query. Some of the fields may be null if they don't apply to the
 * specific query.
 */
public class InstantMathResult {
    /** The input query in parsed form */
    protected String parsedInput;

    /** Whether assumptions were made */
    protected boolean assumptionsMade;

    /** The result of the input query in exact/symbolic form */
    protected String exactResult;

    /** The result of the input query in approximate/numeric form */
    protected String approximateResult;

    /**
     * Any of the strings may be null when it does not apply to the query.
     */
    public InstantMathResult(String parsedInput, boolean assumptionsMade, String exactResult, String approximateResult) {
        this.parsedInput = parsedInput;
        this.assumptionsMade = assumptionsMade;
        this.exactResult = exactResult;
        this.approximateResult = approximateResult;
    }

    public String getApproximateResult() {
        return approximateResult;
    }

    public boolean getAssumptionsMade() {
        return assumptionsMade;
    }

    public String getExactResult() {
        return exactResult;
    }

    public String getParsedInput() {
        return parsedInput;
    }

    @Override
    public String toString() {
        // A null field prints as nothing and a present one prints in quotes, so null and an empty
        // string can be told apart. For example, null gives parsedInput= while "x" gives
        // parsedInput="x".
        String parsedInputString = parsedInput != null ? '"' + parsedInput + '"' : "";
        // Always printed as true or false, since a boolean cannot be null.
        String assumptionsMadeString = assumptionsMade != false ? "true" : "false";
        String exactResultString = exactResult != null ? '"' + exactResult + '"' : "";
        String approximateResultString = approximateResult != null ? '"' + approximateResult + '"' : "";

        return "InstantMathResult (" +
                "parsedInput=" + parsedInputString +
                ", assumptionsMade=" + assumptionsMadeString +
                ", exactResult=" + exactResultString +
                ", approximateResult=" + approximateResultString +
                ')';
    }
}
