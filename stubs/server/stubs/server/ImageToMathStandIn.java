/*
 * STAND-IN, not the real service: the image-to-math server (POST /v3/latex), as a handler on the
 * QueryApiStandIn HTTPS server (install() adds it; start QueryApiStandIn with the code's host).
 * It reads the math from the image it gets, by one plain rule and no stored answers:
 * the image (the request's "src" data URL) is decoded; a pixel is ink when it is darker than
 * mid-grey; each run of columns holding ink is one stroke. A stroke at least half as tall as the
 * tallest is a tally mark (1), a shorter one is a plus sign. Tally marks in a row make one number
 * (their count), plus signs stand between numbers: "||| - ||" reads "3+2".
 * The answer is JSON with "wolfram" and "latex_styled" set to that text and "latex_confidence"
 * 1.0; an image without ink (or with nothing but plus signs) gets "latex_confidence" 0 and no text.
 * A request without a JSON body holding "src" gets 400.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ImageToMathStandIn {
    private static final Pattern SRC = Pattern.compile("\"src\"\\s*:\\s*\"data:[^;\"]*;base64,([^\"]*)\"");

    private ImageToMathStandIn() {
    }

    public static void install() {
        QueryApiStandIn.handle("/v3/latex", ImageToMathStandIn::latex);
    }

    private static void latex(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher src = SRC.matcher(body);
        BufferedImage image = null;
        if (src.find()) {
            byte[] bytes = Base64.getMimeDecoder().decode(src.group(1).replace("\\n", "").replace("\\/", "/"));
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        }
        if (!"POST".equals(exchange.getRequestMethod()) || image == null) {
            QueryApiStandIn.send(exchange, 400, "application/json", "{\"error\":\"Invalid request\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = read(image);
        String json = text.isEmpty()
                ? "{\"latex_confidence\":0.0}"
                : "{\"wolfram\":\"" + text + "\",\"latex_styled\":\"" + text + "\",\"latex_confidence\":1.0}";
        QueryApiStandIn.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    // Strokes left to right, each by its ink height; then tallies and plus signs as above.
    static String read(BufferedImage image) {
        List<Integer> heights = new ArrayList<>();
        int top = -1;
        int bottom = -1;
        for (int x = 0; x < image.getWidth(); x++) {
            int columnTop = -1;
            int columnBottom = -1;
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                int luminance = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                if (luminance < 128) {
                    columnTop = columnTop < 0 ? y : columnTop;
                    columnBottom = y;
                }
            }
            if (columnTop >= 0) {
                top = top < 0 ? columnTop : Math.min(top, columnTop);
                bottom = Math.max(bottom, columnBottom);
            }
            if (top >= 0 && (columnTop < 0 || x == image.getWidth() - 1)) {
                heights.add(bottom - top + 1);
                top = -1;
                bottom = -1;
            }
        }
        int tallest = 0;
        for (int h : heights) {
            tallest = Math.max(tallest, h);
        }
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (int h : heights) {
            if (2 * h >= tallest) {
                count++;
            } else if (count > 0) {
                text.append(count).append('+');
                count = 0;
            }
        }
        if (count > 0) {
            text.append(count);
        } else if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        return text.toString();
    }
}
