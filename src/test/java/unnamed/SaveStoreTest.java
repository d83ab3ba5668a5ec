/*
 * Round-trips ChargeInfo through SaveStore. Under id 1 the number, content, price, retry limit,
 * timestamp and free flag all come back. A record with stateCode 2 saved under id 2 returns only
 * its state, with an empty charge number.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;


/** SaveStore keeps a ChargeInfo in MicroEmulator's record store. */
@RunWith(EmuRunner.class)
public class SaveStoreTest {

    @Test
    public void saveThenLoadKeepsTheCharge() {
        ChargeInfo info = SmsBilling.getChargeInfo("571", "009", null, null, 6);
        // These distinct values show that the load restores what was stored rather than defaults.
        info.retryLimit = 3;
        info.timestamp = 123456789L;
        SaveStore.save(info, "571", "009", null, null, 1);
        ChargeInfo back = SaveStore.load("571", "009", null, null, 1);
        assertNotNull(back);
        assertEquals(info.chargeNumber, back.chargeNumber);
        assertEquals(info.chargeContent, back.chargeContent);
        assertEquals(6, back.unitPrice);
        assertEquals(3, back.retryLimit);
        assertEquals(123456789L, back.timestamp);
        assertTrue(back.isFree);
    }

    @Test
    public void stateAtOrPastIdKeepsOnlyTheState() {
        ChargeInfo info = SmsBilling.getChargeInfo("571", "009", null, null, 6);
        info.stateCode = 2;
        SaveStore.save(info, "571", "009", null, null, 2);
        ChargeInfo back = SaveStore.load("571", "009", null, null, 2);
        assertEquals(2, back.stateCode);
        assertEquals("", back.chargeNumber);
    }
}
