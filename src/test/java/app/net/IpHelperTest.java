/*
 * Checks that IpHelper.refreshLocalIp stores the current local address and returns true only when
 * the stored value changed.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpHelperTest {
    @Test
    public void refreshStoresTheLocalAddressAndTellsWhenItChanged() throws Exception {
        // Clearing the stored value makes the first refresh count as a change. A second refresh on
        // the same address returns false.
        IpHelper.localIp = "";
        assertTrue(IpHelper.refreshLocalIp());
        assertFalse(IpHelper.localIp.isEmpty());
        assertEquals(IpHelper.getLocalIpAddress(), IpHelper.localIp);
        assertFalse(IpHelper.refreshLocalIp());
    }
}
