/*
 * Makes equals return false for every argument, including the same instance.
 */
package unnamed;

public final class AlwaysUnequal {
    public final boolean equals(Object obj) {
        return false;
    }
}
