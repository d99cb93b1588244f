/*
 * Draws random ints from one shared Random.
 */
package com.fendetra.element.ui;

import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    public static int nextInt(int bound) {
        // bound must be positive, or Random.nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }
}
