/*
 * Enumerates optional SDK features, each with a numeric index and a string value, and maps values
 * back to their constants.
 */
package com.lantevan.pgyersdk.pgyerenum;

import java.util.HashMap;
import java.util.Map;

public enum Features {

    // checkoutVersion
    CHECK_UPDATE(0, "check_update"),
    ;

    public static final Map<String, Features> CODE_MAP = new HashMap<>();

    static {
        // This loop runs after all constants exist. A repeated value would keep the later constant
        // in the map.
        for (Features v : Features.values()) {
            CODE_MAP.put(v.getValue(), v);
        }
    }

    public final String value;
    public final int index;

    Features(int index, String value) {
        this.value = value;
        this.index = index;
    }

    // looks up a feature by its string value
    public static Features getEnum(String value) {
        return CODE_MAP.get(value);
    }

    public final String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
