// Stand-in for the skin library's skin type: a named pair of colours (null keeps the screen's own).
package com.simon.catkins.skin;

public class Skin {
    protected final String name;
    protected Integer background;
    protected Integer text;

    public Skin(String name, Integer background, Integer text) {
        this.name = name;
        this.background = background;
        this.text = text;
    }

    public String getName() {
        return name;
    }
}
