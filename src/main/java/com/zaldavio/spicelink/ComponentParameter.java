package com.zaldavio.spicelink;

/**
 * A named parameter of a circuit element, such as C=1p, as it appears on a netlist line.
 */
public class ComponentParameter {
    private final String name;
    private final String value;

    /**
     * @param type the kind of value, e.g. "NUMBER"
     * @param name the parameter name, e.g. "C"
     * @param value the value as written, e.g. "1p"
     * @param permission visibility code
     * @param range allowed range, or null
     * @param editable whether the value may be changed
     * @param description text for the user
     */
    public ComponentParameter(String type, String name, String value, int permission, Range range,
            boolean editable, String description) {
        // Both fields are final, so a changed value needs a new instance.
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** @return name=value */
    public String format() {
        // No spaces are added, e.g. name "C" and value "1p" give "C=1p"; callers put the separator
        // before it.
        return name + "=" + value;
    }
}
