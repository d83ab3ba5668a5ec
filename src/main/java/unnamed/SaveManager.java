package unnamed;

import java.util.Vector;

/**
 * Keeps the draw list in depth order (GameScreen.resortSprites).
 */
public final class SaveManager {

    /**
     * Re-sorts the list in place by ascending y, so sprites further down are drawn later. The
     * insertion sort is stable: sprites at equal y keep their current order.
     */
    public static void sortByY(Vector list) {
        int size = list.size();
        for (int i = 1; i < size; i++) {
            Effect e = (Effect) list.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Effect) list.elementAt(j)).y > e.y) {
                list.setElementAt(list.elementAt(j), j + 1);
                j--;
            }
            list.setElementAt(e, j + 1);
        }
    }
}
