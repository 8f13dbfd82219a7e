/*
 * Receives named field values during encoding; each call returns a context, so calls can be
 * chained.
 */
package encoding.fields;

import java.io.IOException;

public interface ObjectEncoderContext {
    ObjectEncoderContext addValue(FieldDescriptor fieldDescriptor, Object object) throws IOException;

    ObjectEncoderContext addLongValue(FieldDescriptor fieldDescriptor, long number) throws IOException;
}
