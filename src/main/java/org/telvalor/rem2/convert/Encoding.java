/*
 * Maps each value encoding to a lowercase string name. forName returns null when none matches,
 * including for null input.
 */
package org.telvalor.rem2.convert;

public enum Encoding {

    BASE64("base64");

    private Encoding(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private String name;

    public static Encoding forName(String name) {
        for (Encoding e : Encoding.values()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
