/*
 * Exercises Spark's VOD page against the local HTTP server that ServerTestBase starts. Each test
 * calls open, then clicks or long-presses rows of the page's RecyclerViews or sends keys, and
 * reads the channel grid back as a list of names. The helpers all read the fragment that open
 * stores in vf, so open must run first. Clicks are followed by waitFor, which turns the main
 * looper until the grid shows the expected first name, because a new list only appears after later
 * looper turns.
 */
package app.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapters.GroupAdapter;
import data.ChannelRepository;
import org.bitspark.android.Config;
import org.bitspark.android.ServerTestBase;
import org.bitspark.android.Spark;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.GroupBeanModel;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VodMenuTest extends ServerTestBase {
    /**
     * Set by open and read by every helper and test; it holds null until open has run.
     */
    VodFragment vf;

    /**
     * Starts the activity, switches to the VOD tab and waits until the grid holds at least one
     * name, so the tests start with the first list already loaded.
     */
    VodFragment open() {
        startSpark();
        spark.vodButton.performClick();
        vf = (VodFragment) spark.page;
        waitFor(() -> gridNames().size() > 0);
        return vf;
    }

    /**
     * Gives an empty list while the adapter is missing or the grid is hidden, so waits and
     * assertions can treat "no grid" and "empty grid" the same way.
     */
    List<String> gridNames() {
        List<String> names = new ArrayList<>();
        // channelRecycler is static on VodFragment, while the adapter belongs to this fragment
        // instance.
        if (vf.channelAdapter != null && VodFragment.channelRecycler.getVisibility() == View.VISIBLE)
            for (ChannelBean channel : vf.channelAdapter.channels)
                names.add(channel.getName().getInit());
        return names;
    }

    /**
     * A RecyclerView binds holders only during layout, so the wait lets the looper lay out the row
     * before its view is returned.
     */
    View item(RecyclerView recycler, int position) {
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waiting on the first name as well as a non-empty grid matters because the old list stays
     * visible until the new one replaces it.
     */
    void click(RecyclerView recycler, int position, String firstShown) {
        item(recycler, position).performClick();
        waitFor(() -> gridNames().size() > 0 && gridNames().get(0).equals(firstShown));
    }

    @Test
    public void browseLevelsGroupsAndCachedLists() {
        open();
        // By default the vertical level menu is the one shown, and the other menu stays hidden.
        assertEquals(View.VISIBLE, vf.l1MenuV.getVisibility());
        assertEquals(View.GONE, vf.l1Menu.getVisibility());
        assertEquals(Config.channelColumns, vf.channelLayoutManager.getSpanCount());
        assertEquals(List.of("Fast Roads", "Harbour Chase", "Night Train"), gridNames());

        // Level row 2 shows a grid starting with "Harbour Lights S1" and has two groups.
        click(vf.groupL1RecyclerV, 2, "Harbour Lights S1");
        assertEquals(2, vf.groupRecyclerV.getAdapter().getItemCount());
        click(vf.groupL1RecyclerV, 0, "Fast Roads");
        assertEquals(List.of("Fast Roads", "Harbour Lights S1"), gridNames());
        assertEquals(2, vf.groupRecyclerV.getAdapter().getItemCount());

        // With the server stopped, the lists that follow can only come from what the page already
        // holds.
        server.stop(0);
        click(vf.groupL1RecyclerV, 1, "Fast Roads");
        // Level 1 gives back the first list with no server, so that list is served from memory.
        assertEquals(List.of("Fast Roads", "Harbour Chase", "Night Train"), gridNames());
        RecyclerView.Adapter<?> before = vf.channelAdapter;
        // Group row 1 has no list in memory, so its load has to fail: the wait ends on its id and
        // the hidden progress bar.
        item(vf.groupRecyclerV, 1).performClick();
        waitFor(() -> vf.currentGroupId == 101 && vf.loadingProgress.getVisibility() == View.GONE);
        // Checking identity shows that the failed load left the old adapter in place instead of
        // replacing it.
        assertTrue(before == vf.channelAdapter);
    }

    @Test
    public void aLevelWithNoGroupsLoadsNoList() {
        open();
        // A group model with id 300 and no groups is added straight to the repository, so
        // loadChannels finds the level but has nothing to load.
        GroupBeanModel empty = new GroupBeanModel();
        empty.group_id = 300;
        ChannelRepository.groupModels.add(empty);
        vf.loadChannels(300, "");
        waitFor(() -> vf.loadingProgress.getVisibility() == View.GONE);
        assertEquals(List.of(), gridNames());
    }

    @Test
    public void altLayoutWhenItsSettingIsOn() {
        // Config fields are static and outlive this test, so finally restores the default even
        // when open fails.
        Config.defaultAltLayout = true;
        try {
            open();
        } finally {
            Config.defaultAltLayout = false;
        }
        assertEquals(View.VISIBLE, vf.l1Menu.getVisibility());
        assertEquals(View.GONE, vf.l1MenuV.getVisibility());
        // In the other layout the group list comes from groupRecycler, not the vertical one.
        assertTrue(vf.groupRecycler.getAdapter().getItemCount() > 0);
    }

    @Test
    public void restrictedGroupsStayClosedUntilThePin() {
        open();
        click(vf.groupL1RecyclerV, 2, "Harbour Lights S1");
        // Group row 1 of level 2 is restricted, so the grid is hidden and a toast asks for the
        // PIN.
        item(vf.groupRecyclerV, 1).performClick();
        waitFor(() -> VodFragment.channelRecycler.getVisibility() == View.GONE);
        assertEquals("This group is restricted: enter the PIN to open it", ShadowToast.getTextOfLatestToast());
        // A PIN the app refuses leaves the static restrictedUnlocked flag false; only "0000" opens
        // the group and shows its one channel.
        enterPin("1234");
        assertFalse(Spark.restrictedUnlocked);
        enterPin("0000");
        waitFor(() -> gridNames().equals(List.of("After Dark")));
        assertTrue(Spark.restrictedUnlocked);
    }

    @Test
    public void longPressAddsAndRemovesFavourites() {
        open();
        // The first long press on "Fast Roads" adds it, and the static favourites list then holds
        // one channel.
        item(VodFragment.channelRecycler, 0).performLongClick();
        assertEquals("Fast Roads added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Spark.favorites.getChannels().size());

        // Group row 2 shows the favourites, which at this point hold only "Fast Roads".
        click(vf.groupRecyclerV, 2, "Fast Roads");
        item(VodFragment.channelRecycler, 0).performLongClick();
        // This turns the looper once so the removal's posted work runs before the toast and
        // adapter are read.
        waitFor(() -> true);
        assertEquals("Fast Roads removed from Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(0, vf.channelAdapter.getItemCount());

        // Opening the now-empty favourites group hides the grid and shows the hint in its place.
        item(vf.groupRecyclerV, 2).performClick();
        waitFor(() -> true);
        assertEquals(View.GONE, VodFragment.channelRecycler.getVisibility());
        assertEquals(View.VISIBLE, VodFragment.favoriteHint.getVisibility());
    }

    @Test
    public void searchPanelKeyboardAndFiltering() {
        open();
        // The search button toggles the static searchMode flag and changes its own label to
        // "Back".
        vf.searchBtnV.performClick();
        assertTrue(VodFragment.searchMode);
        assertEquals("Back", vf.searchLabel.getText().toString());
        assertEquals(View.VISIBLE, vf.keyboardLayout.getVisibility());

        // The two key presses are expected to type "HA", and the grid is then filtered to names
        // holding it.
        vf.keyboardView.getChildAt(7).performClick();
        vf.keyboardView.getChildAt(0).performClick();
        assertEquals("HA", vf.searchEdit.getText().toString());
        assertEquals(List.of("Harbour Chase"), gridNames());
        // Backspace drops one letter and widens the match. Delete clears the field, and all three
        // names come back.
        vf.backspaceBtn.performClick();
        assertEquals("H", vf.searchEdit.getText().toString());
        assertEquals(List.of("Harbour Chase", "Night Train"), gridNames());
        vf.deleteBtn.performClick();
        assertEquals("", vf.searchEdit.getText().toString());
        assertEquals(3, gridNames().size());

        vf.searchBtnV.performClick();
        assertFalse(VodFragment.searchMode);
        assertEquals("Search", vf.searchLabel.getText().toString());
    }

    @Test
    public void focusChannelSelectsItsLevelAndGroup() {
        open();
        // After the 600 ms clock advance the page is expected to select level row 2 and, within
        // it, group row 1, which holds channel 201.
        vf.focusChannel(201);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> true);
        assertEquals(2, vf.groupL1AdapterV.selectedPosition);
        GroupAdapter groups = (GroupAdapter) vf.groupRecyclerV.getAdapter();
        assertEquals(2, groups.getItemCount());
        assertEquals(1, groups.selectedPosition);
    }

    /**
     * This calls onKey directly with only an ACTION_DOWN event. The boolean it returns tells
     * whether the fragment consumed the key.
     */
    boolean key(View view, int keyCode) {
        view.requestFocus();
        return vf.onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void keysLeaveForTheVodTabAndDownNeedsAGrid() {
        open();
        // With the grid visible, the fragment does not consume DPAD_DOWN. Once the grid is hidden,
        // it does.
        assertFalse(key(vf.groupRecyclerV, KeyEvent.KEYCODE_DPAD_DOWN));
        VodFragment.channelRecycler.setVisibility(View.GONE);
        assertTrue(key(vf.groupRecyclerV, KeyEvent.KEYCODE_DPAD_DOWN));

        vf.searchBtnV.performClick();
        // Focus starts on the live tab each time, so the later focus on the VOD tab must come from
        // the LEFT key on each search view.
        for (View view : new View[] {vf.searchBtnV, vf.searchEdit, vf.keyboardView, vf.deleteBtn}) {
            spark.liveButton.requestFocus();
            assertTrue(key(view, KeyEvent.KEYCODE_DPAD_LEFT));
            waitFor(() -> true);
            assertTrue(spark.vodButton.isFocused());
        }
    }
}
