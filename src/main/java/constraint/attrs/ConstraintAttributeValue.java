/*
 * Holds one typed custom-attribute value in the field matching its AttributeType, and reads such
 * values from layout XML. parseAttributes walks the CustomAttribute styled attributes of the
 * parser's current element and keeps the last name and last typed value it sees. If both are
 * present, it stores a new instance in the caller's map under that name. Values are always written
 * through setValue, so attributeType must be set before setValue is called.
 */
package constraint.attrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;

import androidx.constraintlayout.widget.ConstraintAttribute.AttributeType;
import androidx.constraintlayout.widget.R;

import java.util.HashMap;

public final class ConstraintAttributeValue {
    public String stringValue;
    public int intValue;
    public float floatValue;
    public boolean booleanValue;
    public int colorValue;
    public AttributeType attributeType;
    /**
     * True when the name came from methodName rather than attributeName.
     */
    public boolean flagged = false;


    /**
     * Only the type is taken from source, not its values or flag; source must be non-null.
     */
    public ConstraintAttributeValue(ConstraintAttributeValue source, Object value) {
        flagged = false;
        attributeType = source.attributeType;
        setValue(value);

    }

    public final void setValue(Object value) {
        // Dispatches on enum ordinal, so reordering AttributeType changes which field is written.
        // value must be the matching boxed type, or a ClassCastException follows. Ordinals above 7
        // are ignored. A reference id (7) is kept in intValue with the integers, both colour types in
        // colorValue.
        switch (this.attributeType.ordinal()) {
            case 0:
            case 7:
                this.intValue = ((Integer) value).intValue();
                return;
            case 1:
                this.floatValue = ((Float) value).floatValue();
                return;
            case 2:
            case 3:
                this.colorValue = ((Integer) value).intValue();
                return;
            case 4:
                this.stringValue = (String) value;
                return;
            case 5:
                this.booleanValue = ((Boolean) value).booleanValue();
                return;
            case 6:
                this.floatValue = ((Float) value).floatValue();
                return;
            default:
                return;
        }
    }

    /**
     * attributeType starts null, so it must be assigned before setValue is called.
     */
    public ConstraintAttributeValue() {

    }

    public static void parseAttributes(Context context, XmlResourceParser parser, HashMap<String, ConstraintAttributeValue> map) {
        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.CustomAttribute);
        int indexCount = attributes.getIndexCount();
        String name = null;
        Object value = null;
        AttributeType type = null;
        boolean flagged = false;
        // Later attributes overwrite earlier ones, and flagged stays true once methodName is seen.
        // For example, customBoolean followed by customIntegerValue yields one INT_TYPE entry.
        for (int i = 0; i < indexCount; i++) {
            int index = attributes.getIndex(i);
            // attributeName is the name to capitalize. methodName is a name kept as written that
            // also sets flagged.
            if (index == R.styleable.CustomAttribute_attributeName) {
                name = attributes.getString(index);
                // capitalize the first letter of the attribute name
                if (name != null && name.length() > 0) {
                    name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                }
            } else if (index == R.styleable.CustomAttribute_methodName) {
                name = attributes.getString(index);
                flagged = true;
            } else if (index == R.styleable.CustomAttribute_customBoolean) {
                value = Boolean.valueOf(attributes.getBoolean(index, false));
                type = AttributeType.BOOLEAN_TYPE;
            } else if (index == R.styleable.CustomAttribute_customColorValue) {
                value = Integer.valueOf(attributes.getColor(index, 0));
                type = AttributeType.COLOR_TYPE;
            } else if (index == R.styleable.CustomAttribute_customColorDrawableValue) {
                value = Integer.valueOf(attributes.getColor(index, 0));
                type = AttributeType.COLOR_DRAWABLE_TYPE;
            } else if (index == R.styleable.CustomAttribute_customPixelDimension) {
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the already-resolved pixel dimension
                // is scaled by density again. For example, 10px at density 2.0 becomes 20.0f. It
                // is stored as DIMENSION_TYPE, like customDimension.
                value = Float.valueOf(TypedValue.applyDimension(1, attributes.getDimension(index, 0.0f), context.getResources().getDisplayMetrics()));
                type = AttributeType.DIMENSION_TYPE;
            } else if (index == R.styleable.CustomAttribute_customDimension) {
                value = Float.valueOf(attributes.getDimension(index, 0.0f));
                type = AttributeType.DIMENSION_TYPE;
            } else if (index == R.styleable.CustomAttribute_customFloatValue) {
                value = Float.valueOf(attributes.getFloat(index, Float.NaN));
                type = AttributeType.FLOAT_TYPE;
            } else if (index == R.styleable.CustomAttribute_customIntegerValue) {
                value = Integer.valueOf(attributes.getInteger(index, -1));
                type = AttributeType.INT_TYPE;
            } else if (index == R.styleable.CustomAttribute_customStringValue) {
                value = attributes.getString(index);
                type = AttributeType.STRING_TYPE;
            } else if (index == R.styleable.CustomAttribute_customReference) {
                int resourceId = attributes.getResourceId(index, -1);
                // A value that is not a resource falls back to getInt, so a plain integer is
                // accepted; if both reads give -1, then -1 is stored.
                if (resourceId == -1) {
                    resourceId = attributes.getInt(index, -1);
                }
                value = Integer.valueOf(resourceId);
                type = AttributeType.REFERENCE_TYPE;
            }
        }
        // Each branch that sets value also sets type, so setValue always receives one. A null
        // string value or a missing name means no entry is made.
        if (!(name == null || value == null)) {
            ConstraintAttributeValue constraintAttributeValue = new ConstraintAttributeValue();
            constraintAttributeValue.attributeType = type;
            constraintAttributeValue.flagged = flagged;
            constraintAttributeValue.setValue(value);
            // put replaces any earlier entry with the same name in the caller's map.
            map.put(name, constraintAttributeValue);
        }
        attributes.recycle();
    }
}
