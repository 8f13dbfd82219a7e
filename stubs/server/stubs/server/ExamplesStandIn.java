/*
 * STAND-IN, not the real service: serves the examples pages (n/v1/api/examples/<lang>/<Category>.json)
 * on the HTTPS stand-in (QueryApiStandIn). Each page is built from the small table below, which
 * uses the category names of the app's bundled examples; only inputs the query stand-in can
 * evaluate are listed. English ("en") only: other languages answer 404, as does an unknown
 * category. The query stand-in answers the input "RANDOM_EXAMPLE" with one of these inputs, and
 * "<page title> examples" with the page's category (examplepage).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExamplesStandIn {
    public static final String PATH = "/n/v1/api/examples/";

    // category, page title, then caption and its inputs, separated by "|"
    private static final String[][] PAGES = {
        {"Algebra", "Algebra", "Expand and evaluate|(2+3)^2|2*(3+4)", "Powers|2^10|3^4"},
        {"Calculus", "Calculus", "Sums|1+2+3+4+5|10*11/2"},
        {"Statistics", "Statistics", "Averages|(3+5+7)/3|(10+20)/2"},
        {"Physics", "Physics", "Kinetic energy|1/2*4*3^2"},
        {"Chemistry", "Chemistry", "Molar mass of water|2*1.008+15.999"},
        {"UnitsAndMeasures", "Units & Measures", "Inches in a foot|12*1", "Seconds in a day|24*60*60"},
        {"History", "History", "Years between|1969-1903"},
        {"Music", "Music", "Beats in 8 bars of 4/4|8*4"},
        {"People", "People", "Age difference|1975-1955"},
        {"PersonalFinance", "Personal Finance", "Compound interest|1000*1.05^3", "Tip|48*0.15"},
        {"HouseholdMath", "Household Math", "Paint for a wall|3*2.5/10"},
        {"DatesAndTimes", "Dates & Times", "Hours in a week|7*24"},
    };

    private static final Random RANDOM = new Random();

    private ExamplesStandIn() {
    }

    /** One input of the pages' examples, picked at random: the query API's answer to "RANDOM_EXAMPLE". */
    public static String randomInput() {
        String[] page = PAGES[RANDOM.nextInt(PAGES.length)];
        String[] captionInputs = page[2 + RANDOM.nextInt(page.length - 2)].split("\\|");
        return captionInputs[1 + RANDOM.nextInt(captionInputs.length - 1)];
    }

    /** The category of a page whose title or name the input names before " examples", or null. */
    public static String category(String input) {
        for (String[] page : PAGES) {
            if (input.equalsIgnoreCase(page[0] + " examples") || input.equalsIgnoreCase(page[1] + " examples")) {
                return page[0];
            }
        }
        return null;
    }

    /** Adds the examples handler to the query stand-in (start it with the app's server host). */
    public static void install() {
        QueryApiStandIn.handle(PATH, ExamplesStandIn::examples);
    }

    private static void examples(HttpExchange exchange) throws IOException {
        // <lang>/<Category>.json
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        String category = parts.length == 2 && parts[1].endsWith(".json")
                ? parts[1].substring(0, parts[1].length() - ".json".length()) : "";
        for (String[] page : PAGES) {
            if (parts[0].equals("en") && page[0].equals(category)) {
                try {
                    byte[] body = page(page).toString().getBytes(StandardCharsets.UTF_8);
                    QueryApiStandIn.send(exchange, 200, "application/json; charset=utf-8", body);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        QueryApiStandIn.send(exchange, 404, "text/plain", ("no examples page " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
    }

    // One section with the page's title; each caption a subsection with its inputs.
    private static JSONObject page(String[] page) throws JSONException {
        JSONArray subsections = new JSONArray();
        for (int i = 2; i < page.length; i++) {
            String[] captionInputs = page[i].split("\\|");
            JSONArray inputs = new JSONArray();
            for (int j = 1; j < captionInputs.length; j++) {
                new QueryApiStandIn.Calc(captionInputs[j], 20);
                inputs.put(new JSONObject().put("text", captionInputs[j]));
            }
            subsections.put(new JSONObject().put("caption", captionInputs[0]).put("inputs", inputs));
        }
        JSONObject section = new JSONObject().put("title", page[1]).put("sectionLink", false)
                .put("sectionCaption", false).put("subsections", subsections);
        return new JSONObject().put("examplesTitle", page[1]).put("metaDescription", page[1] + " examples")
                .put("displayURL", "/examples/" + page[0]).put("category", false).put("isPro", false)
                .put("links", new JSONObject().put("columns", new JSONArray()))
                .put("primaryTrail", new JSONObject().put("colorTrail", page[0]))
                .put("sections", new JSONArray().put(section));
    }
}
