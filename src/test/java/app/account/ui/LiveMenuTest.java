/*
 * Robolectric tests that start Spark through the shared base class and drive its Live page,
 * LiveMenuFragment, by calling its adapters and list listeners directly. Each test opens the page
 * with open, then checks what the lists, toasts, stored prefs and video view show. The expected
 * names, ids and stream paths are those of the live data the tests load. For example, group 1
 * holds News One, News Two and World Report, with ids 101 to 103.
 */
package app.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import data.ChannelData;
import org.bitspark.android.Config;
import org.bitspark.android.ServerTestBase;
import org.bitspark.android.Spark;
import org.bitspark.android.beans.ChannelBean;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import prefs.AppPrefs;

public class LiveMenuTest extends ServerTestBase {
    LiveMenuFragment lmf;

    LiveMenuFragment open() {
        startSpark();
        // Live is the tab checked in onCreate, so the current page is the live menu.
        lmf = (LiveMenuFragment) spark.page;
        // Waits until the group adapter exists before any test touches the lists.
        waitFor(() -> lmf.groupAdapter != null);
        return lmf;
    }

    void clickGroup(int position) {
        // Builds a row view from the adapter and clicks with it, so the click does not depend on
        // rows laid out on screen.
        View row = lmf.groupAdapter.getView(position, null, lmf.groupListView);
        lmf.groupListView.performItemClick(row, position, row.getId());
        waitFor(() -> true);
    }

    View channelRow(int position) {
        return lmf.channelAdapter.getView(position, null, lmf.channelListView);
    }

    List<String> shownChannels() {
        List<String> names = new ArrayList<>();
        // Names are reported only while the list is visible, so a hidden list reads as empty.
        if (lmf.channelListView.getVisibility() == View.VISIBLE)
            for (ChannelBean channel : lmf.channelAdapter.channels)
                names.add(channel.getName().getInit());
        return names;
    }

    @Test
    public void browseGroupsChannelsAndEpg() {
        open();
        // Position 0 is Favourites, id -5, and position 3 holds the group with id 3.
        assertEquals(-5, lmf.groupAdapter.getItemId(0));
        assertEquals(3, lmf.groupAdapter.getItemId(3));
        clickGroup(1);
        assertEquals(List.of("News One", "News Two", "World Report"), shownChannels());
        assertEquals(View.VISIBLE, lmf.epgListView.getVisibility());
        // Two day groups, matching EpgData.getEpg splitting programmes by their start date.
        assertEquals(2, lmf.epgAdapter.getGroupCount());

        ListView list = lmf.channelListView;
        list.getOnItemSelectedListener().onItemSelected(list, channelRow(1), 1, 102);
        waitFor(() -> true);
        assertEquals("Evening News", lmf.epgAdapter.getChild(0, 0).title);
        list.getOnItemSelectedListener().onItemSelected(list, channelRow(2), 2, 103);
        waitFor(() -> true);
        // Channel 103 has no guide, so the EPG list is hidden.
        assertEquals(View.GONE, lmf.epgListView.getVisibility());
    }

    @Test
    public void searchListsMatchingLevelZeroChannels() {
        open();
        lmf.groupSearchEdit.setText("NEWS");
        assertEquals(List.of("News One", "News Two", "Sports News"), shownChannels());
        lmf.groupSearchEdit.setText("movies");
        // Lowercase "movies" lists nothing although a Late Movies channel exists, and empty text
        // clears the list. The test name ties these results to level-zero channels.
        assertEquals(List.of(), shownChannels());
        lmf.groupSearchEdit.setText("");
        assertEquals(List.of(), shownChannels());
    }

    @Test
    public void favouritesAreKeptAndEmptyingThemHidesTheLists() {
        open();
        clickGroup(1);
        ListView list = lmf.channelListView;
        // A long press on channel 101 adds it to the favourites.
        list.getOnItemLongClickListener().onItemLongClick(list, channelRow(0), 0, 101);
        assertEquals("News One added to Favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.getStrings("").contains("101"));

        // Reopening the activity reloads the list, so Favourites shows what was saved.
        open();
        clickGroup(0);
        assertEquals(List.of("News One"), shownChannels());
        lmf.channelListView.getOnItemLongClickListener().onItemLongClick(lmf.channelListView, channelRow(0), 0, 101);
        waitFor(() -> true);
        assertEquals("News One removed from Favourites", ShadowToast.getTextOfLatestToast());
        // rebuildGroups leaves null rather than an empty list, and both lists end up hidden.
        assertNull(ChannelData.groups.get(-5).channels);
        assertEquals(View.GONE, lmf.channelListView.getVisibility());
        assertEquals(View.GONE, lmf.epgListView.getVisibility());
        assertFalse(AppPrefs.getBoolean("", false));
    }

    @Test
    public void restrictedGroupsAndAdultChannelsNeedTheRightPin() {
        open();
        clickGroup(3);
        // A wrong PIN keeps the group locked and shows nothing.
        enterPin("1234");
        assertFalse(Spark.unlocked);
        assertEquals(List.of(), shownChannels());
        clickGroup(3);
        // No PIN has been saved, so the accepted one is PinDialog's default.
        enterPin("0000");
        assertEquals(List.of("Late Movies"), shownChannels());

        Spark.unlocked = false;
        clickGroup(2);
        lmf.channelListView.performItemClick(channelRow(2), 2, 301);
        enterPin("9999");
        // The wrong PIN leaves the player with no URI; the right one then plays channel 301's
        // stream.
        assertNull(shadowOf(spark.videoView).getVideoURIString());
        lmf.channelListView.performItemClick(channelRow(2), 2, 301);
        enterPin("0000");
        assertTrue(shadowOf(spark.videoView).getVideoURIString().endsWith("/stream/301.m3u8"));
    }

    @Test
    public void clickPlaysAndBackShowsTheMenu() {
        open();
        clickGroup(1);
        lmf.channelListView.performItemClick(channelRow(1), 1, 102);
        waitFor(() -> true);
        // Playback uses the channel's first source, whose address ends in the stream path for its
        // id, and it hides the menu.
        assertTrue(shadowOf(spark.videoView).getVideoURIString().endsWith("/stream/102.m3u8"));
        assertEquals(View.GONE, Spark.menuOverlay.getVisibility());
        // The first Back shows the menu again instead of leaving.
        spark.onBackPressed();
        assertEquals(View.VISIBLE, Spark.menuOverlay.getVisibility());
    }

    boolean key(View view, int keyCode) {
        return view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void keysMoveFocusAndHintsStopAtTheirLimits() {
        // Leaves touch mode, so the lists keep focus and selection as they would under a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        open();
        ListView groups = lmf.groupListView;
        groups.requestFocus();
        waitFor(() -> groups.getSelectedView() != null);
        for (int i = 0; i < 5; i++)
            key(groups, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Five presses show only maxFavHints hints, which is 3 with the current Config.
        assertEquals(Config.maxFavHints, ShadowToast.shownToastCount());
        for (int i = 0; i < 5; i++) {
            groups.getOnItemSelectedListener().onItemSelected(groups, lmf.groupAdapter.getView(3, null, groups), 3, 3);
            waitFor(() -> true);
        }
        // Five selections of restricted group 3 add at most maxRestrictedHints more, giving 3 + 3
        // = 6 toasts in all.
        assertEquals(Config.maxFavHints + Config.maxRestrictedHints, ShadowToast.shownToastCount());
        assertEquals("This group is restricted: enter the PIN to open it", ShadowToast.getTextOfLatestToast());

        clickGroup(1);
        // With channels shown, right moves focus from group to channel to EPG; Back and left then
        // step back out to the Live tab.
        key(groups, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(lmf.channelListView.hasFocus());
        key(lmf.channelListView, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(lmf.epgListView.hasFocus());
        key(lmf.epgListView, KeyEvent.KEYCODE_BACK);
        assertTrue(lmf.channelListView.hasFocus());
        key(lmf.channelListView, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(groups.hasFocus());
        key(groups, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(spark.liveButton.isFocused());
    }
}
