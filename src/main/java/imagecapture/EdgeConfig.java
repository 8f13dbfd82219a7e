/*
 * Value holder for the edges, input format and output formats of a conversion, with equality,
 * hashing and text built from all four fields.
 */
package imagecapture;

import java.util.ArrayList;

import androidx.camera.core.processing.Edge;

/** Edges, input format and output formats of a conversion. */
public final class EdgeConfig {
    /** The main edge. */
    public final Edge edge;

    /** The edge used for postview. */
    public final Edge postviewEdge;

    /** The format of the input image.*/
    public final int inputFormat;

    /** The list of output formats.*/
    public final ArrayList outputFormats;

    /**
     * No null checks are made, so a null edge, postview edge or list makes equals and hashCode
     * throw NullPointerException.
     */
    public EdgeConfig(Edge edge, Edge postviewEdge, int inputFormat, ArrayList outputFormats) {
        this.edge = edge;
        this.postviewEdge = postviewEdge;
        this.inputFormat = inputFormat;
        this.outputFormats = outputFormats;
    }

    @Override
    public final boolean equals(Object o) {
        // Identical references return true at once; otherwise all four fields must match, the
        // lists compared element by element in order.
        if (o != this) {
            if (o instanceof EdgeConfig) {
                EdgeConfig other = (EdgeConfig) o;
                if (edge.equals(other.edge) && postviewEdge.equals(other.postviewEdge)
                        && inputFormat == other.inputFormat && outputFormats.equals(other.outputFormats)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in turn: XOR into the running value, multiply by 1000003. The start
        // is edge hash XOR 0xf4243, which is 1000003. With every hash and inputFormat at 0, the
        // result is the fourth power of 1000003 wrapped to 32 bits.
        return (((edge.hashCode() ^ 0xf4243) * 1000003 ^ postviewEdge.hashCode()) * 1000003 ^ inputFormat) * 1000003
                ^ outputFormats.hashCode();
    }

    @Override
    public final String toString() {
        return "In{edge=" + edge + ", postviewEdge=" + postviewEdge + ", inputFormat=" + inputFormat
                + ", outputFormats=" + outputFormats + "}";
    }
}
