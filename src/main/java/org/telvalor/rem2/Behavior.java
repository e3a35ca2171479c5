/*
 * Maps each behavior to a lowercase string name. forName finds the constant by comparing every
 * name in declaration order, and returns null when none matches, including for null input.
 */
package org.telvalor.rem2;

public enum Behavior {

    NONE("none"),
    PROXY("proxy"),
    REDIRECT("redirect"),
    JS_REDIRECT("js-redirect"),
    TEMPLATE("template");

    private Behavior (String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private String name;

    public static Behavior forName(String name) {
        for (Behavior b : Behavior.values()) {
            if (b.getName().equals(name)) {
                return b;
            }
        }
        return null;
    }
}
