/*
 * Checks that each tab of Spark's tab row shows its own page: live groups at start-up, the VOD
 * page once its group list has an adapter, and the account tab's login page.
 */
package org.bitspark.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.account.ui.LiveMenuFragment;
import app.account.ui.UserFragment;
import app.account.ui.VodFragment;
import org.junit.Test;

public class SparkTest extends ServerTestBase {
    @Test
    public void opensEachPageOfTheTabRow() {
        startSpark();
        assertTrue(spark.liveButton.isChecked());
        assertTrue(spark.page instanceof LiveMenuFragment);
        assertEquals(View.VISIBLE, ((LiveMenuFragment) spark.page).groupListView.getVisibility());

        spark.vodButton.performClick();
        // The VOD page fills its group list asynchronously, so the test waits for the adapter
        // instead of asserting at once.
        waitFor(() -> spark.page instanceof VodFragment && ((VodFragment) spark.page).groupRecyclerV.getAdapter() != null);

        spark.menuTab.performClick();
        assertTrue(spark.page instanceof UserFragment);
        // No one is signed in, so the account tab opens on page 0, the login form.
        assertEquals(0, ((UserFragment) spark.page).viewPager.getCurrentItem());
    }
}
