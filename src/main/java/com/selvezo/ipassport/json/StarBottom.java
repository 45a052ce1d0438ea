/*
 * Pairs a section title with a list of named float values; the constructor stores the given list
 * reference as it is.
 */
package com.selvezo.ipassport.json;

import java.util.List;

public class StarBottom {
    public List<Star> stars;
    public String title;
    public StarBottom(String title, List<Star> stars) {
        this.title = title;
        this.stars = stars;
    }

    public static class Star {
        public String title;
        public float value;
        public Star(String title,float value) {
            this.title = title;
            this.value = value;
        }
    }
}
