/*
 * Boxed Float wrapper; an unset value stays null and Gson omits it.
 */
package com.lantevan.pgyersdk.model;

public class DurationValue {

    public Float value;

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}
