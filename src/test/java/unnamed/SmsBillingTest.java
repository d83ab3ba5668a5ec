/*
 * Checks getChargeInfo's rules. Malformed ids and amounts throw IllegalArgumentException, an
 * amount that no charge code matches is refused, and a matched amount returns a single charge at
 * that price.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;


/** The rules of SmsBilling.getChargeInfo that the SMS purchase rests on. */
@RunWith(EmuRunner.class)
public class SmsBillingTest {

    /**
     * Returning normally fails the test. Only IllegalArgumentException counts as a refusal.
     */
    private static void refused(String cp, String game, String action, String type, int amount) {
        try {
            SmsBilling.getChargeInfo(cp, game, action, type, amount);
            fail("accepted " + cp + "/" + game + "/" + action + "/" + type + "/" + amount);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void argumentChecksRefuseBadIdsAndAmounts() {
        // Each call changes one part of the accepted "571", "009", null, null call: a null or
        // two-digit first id, a non-digit game id, a one-character action, a two-character type,
        // or the amount 0, 5 or 32.
        refused(null, "009", null, null, 4);
        refused("57", "009", null, null, 4);
        refused("571", "0x9", null, null, 4);
        refused("571", "009", "1", null, 4);
        refused("571", "009", null, "12", 4);
        refused("571", "009", null, null, 0);
        refused("571", "009", null, null, 5);
        refused("571", "009", null, null, 32);
    }

    @Test
    public void unmatchedAmountIsRefused() {
        refused("571", "009", null, null, 30);
    }

    @Test
    public void matchedAmountGivesOneChargeAtThatPrice() {
        // Amount 4 gives one charge at price 4. Its tip text shows the 4, and its free content
        // equals its non-empty charge content.
        ChargeInfo info = SmsBilling.getChargeInfo("571", "009", null, null, 4);
        assertEquals(4, info.unitPrice);
        assertEquals(1, info.chargeCount);
        assertTrue(info.isFree);
        assertTrue(info.tipText.indexOf("4") >= 0);
        assertTrue(info.chargeContent.length() > 0);
        assertEquals(info.chargeContent, info.freeContent);
    }
}
