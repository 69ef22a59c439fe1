/*
 * Runs a remote-control video-on-demand screen: a two-level group menu, a grid of channels for the
 * chosen group, and an on-screen search keyboard. There are two layouts. When useAltLayout is set,
 * both group lists are horizontal; otherwise the top-level list is vertical. Adapters post
 * messages to uiHandler, which rebuilds the menus or calls loadChannels. loadChannels shows the
 * favourites list or a cached list at once, and otherwise fetches the group's channels over HTTP
 * with OkGo. onCreateView must run before rebuildAdapters or loadChannels because both use the
 * views it finds, and rebuildAdapters also waits for onStart to set resumed.
 */
package app.account.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bitspark.android.Spark;
import org.bitspark.android.SpkApplication;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.Group;
import org.bitspark.android.beans.GroupBeanModel;
import org.bitspark.android.keyboard.custom.MyKeyBoardView;
import org.bitspark.android.Config;
import org.bitspark.android.Headers;
import org.bitspark.android.types.FocusArea;

import adapters.GroupLevel1Adapter;
import adapters.GroupLevel1VerticalAdapter;
import adapters.GroupAdapter;
import adapters.ChannelAdapter;
import adapters.SpacingDecoration;
import cache.ObjectCache;
import cache.CacheConfig;
import cache.CacheMap;
import auth.AuthState;
import data.ChannelRepository;
import prefs.AppPrefs;
import decoration.Insets;
import strings.StringDecoder;
import strings.StringHelper;

public class VodFragment extends BaseFragment
    implements View.OnKeyListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {

  public static final String logTag = StringDecoder.decode("");
  /**
   * Set by loadChannels to the group it was last asked for; list and network results for any other
   * group are dropped by comparing against this value.
   */
  public volatile int currentGroupId = 0;
  public View rootView;
  /**
   * The recyclers without the V suffix serve the alternate (all horizontal) layout and the V ones
   * serve the vertical layout; only one pair is shown at a time.
   */
  public RecyclerView groupL1Recycler, groupRecycler, groupL1RecyclerV, groupRecyclerV;
  public GroupLevel1Adapter groupL1Adapter;
  public GroupLevel1VerticalAdapter groupL1AdapterV;
  public GroupAdapter groupAdapter;
  /**
   * Static, so it is shared by every instance; loadChannels returns at once while it is still
   * null, that is, before onCreateView has run.
   */
  public static RecyclerView channelRecycler;
  public ChannelAdapter channelAdapter;
  public GridLayoutManager channelLayoutManager;
  public RelativeLayout vodMenu;
  public ProgressBar loadingProgress;
  public static RelativeLayout favoriteHint;
  public static ImageView longpressIcon;

  public LinearLayout keyboardLayout;
  public ImageButton searchBtn, backspaceBtn, deleteBtn;
  public FrameLayout searchBtnV;
  public ImageView searchIcon;
  public TextView searchLabel;
  public RelativeLayout l1Menu, l1MenuV;
  /**
   * Set just before message 105 is sent to Spark.mainHandler, so whoever reads it sees which
   * search area the Left key came from.
   */
  public static FocusArea focusArea = FocusArea.SEARCH_BUTTON;
  public EditText searchEdit;
  public MyKeyBoardView keyboardView;
  /**
   * rebuildAdapters does nothing until onStart has set this flag.
   */
  public boolean resumed = false;
  /**
   * Static and flipped only by toggleSearch; updateKeyboardLayout shows the keyboard and narrows
   * the channel grid margin while it is true.
   */
  public static boolean searchMode = false;
  public boolean useAltLayout;
  /**
   * Keyed by the group id as a decimal string; onCreateView builds a new one for each view
   * creation with at most 200 entries and a 60-minute lifetime.
   */
  public static ObjectCache<String, List<ChannelBean>> channelCache;

  /**
   * Static handler on the main looper, passed to every adapter this class creates so they can post
   * the message codes handled below.
   */
  public static Handler uiHandler;

  public VodFragment() {
    // Each new instance replaces the static handler, so adapters built after that post to the
    // newest fragment.
    uiHandler =
        new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message msg) {
            switch (msg.what) {
              // A channel was removed from favourites: arg1 is its former position, and the grid's
              // list is replaced with the current contents of the favourites group (-5).
              case 0:
                {
                  final int position = msg.arg1;
                  Log.i(
                      StringDecoder.decode(""),
                      StringHelper.append("", new StringBuilder(), position));
                  // Assumes the grid already has an adapter and that group -5 exists in
                  // ChannelRepository.groups.
                  channelAdapter.channels = ChannelRepository.groups.get(-5).channels;
                  channelAdapter.notifyItemRemoved(position);
                  channelAdapter.notifyDataSetChanged();
                  break;
                }

              // A full rebuild of both group menus, followed by the first channel load.
              case 1:
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                rebuildAdapters();
                break;

              // A top-level group was chosen: the bundle carries a HashSet of top-level group ids,
              // and this case builds the second-level menu from every item of every matching group
              // model.
              case 2:
                {
                  Bundle mbundle = msg.getData();
                  HashSet<?> groupIds =
                      (HashSet<?>) mbundle.getSerializable(StringDecoder.decode(""));
                  Log.i(StringDecoder.decode(""), StringDecoder.decode("") + groupIds);

                  // Keyed by item id, so two items with the same id leave only the later one. When
                  // groupIds is null the array stays empty and no fallback is added.
                  SparseArray<Group> groupsData = new SparseArray<>();
                  if (groupIds != null) {
                    for (GroupBeanModel model : ChannelRepository.groupModels) {
                      if (groupIds.contains(model.group_id)) {
                        for (ChannelBean.TagsBean bean : model.items) {
                          Group group = new Group();
                          group.name = bean.getName().getInit();
                          group.id = bean.getId();
                          group.url = bean.url;
                          group.restrictedAccess = bean.isRestrictedAccess();
                          groupsData.put(group.id, group);
                        }
                      }
                    }
                    // nothing matched: fall back to the Popular and Favorites groups
                    if (groupsData.size() == 0) {
                      // The ids -10 and -5 match the special groups that loadChannels handles: -5
                      // reads Spark.favorites, and -10 is fetched from a URL built from BASE_URL.
                      Group popular = new Group();
                      popular.name = SpkApplication.getInstance().getString(R.string.Popular);
                      popular.id = -10;
                      groupsData.put(-10, popular);
                      Group favorites = new Group();
                      favorites.name = SpkApplication.getInstance().getString(R.string.Favorites);
                      favorites.id = -5;
                      groupsData.put(-5, favorites);
                    }
                  }

                  // The new adapter goes into whichever group recycler the current layout shows.
                  // With swapAdapter(..., false) the existing item views are kept for reuse
                  // instead of being recycled.
                  GroupAdapter lAdapter = new GroupAdapter(groupsData, getActivity(), uiHandler);
                  Log.i(
                      logTag,
                      StringDecoder.decode("")
                          + groupsData.size()
                          + StringDecoder.decode("")
                          + groupsData);

                  if (useAltLayout) {
                    groupRecycler.swapAdapter(lAdapter, false);
                  } else {
                    groupRecyclerV.swapAdapter(lAdapter, false);
                  }

                  // Loads the first id the new adapter reports, which shows that group's channels
                  // straight away; here index 0 is used.
                  if (lAdapter.initialIds != null && lAdapter.initialIds.length > 0) {
                    loadChannels(lAdapter.initialIds[0], "");
                  }
                  break;
                }

              // A second-level group was chosen: arg1 is the group id and obj its URL. Group -20
              // ignores obj and builds its URL from BASE_URL with "-20" appended.
              case 3:
                {
                  final int groupId = msg.arg1;
                  final String url = (String) msg.obj;
                  if (groupId == -20) {
                    String userUrl =
                        AuthState.resolveUrl(
                            AuthState.getValue(AuthState.SpkKeys.BASE_URL)
                                + StringDecoder.decode("")
                                + "-20");
                    loadChannels(-20, userUrl);
                  } else {
                    loadChannels(groupId, url);
                  }
                }
            }
            super.handleMessage(msg);
          }
        };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_vod, null);

    vodMenu = rootView.findViewById(R.id.vod_menu);
    vodMenu.setOnKeyListener(this);

    // A zero inset on every side, so channel cells sit edge to edge.
    Insets channelItemDecoration = new Insets(0, 0, 0, 0);
    groupL1Recycler = rootView.findViewById(R.id.groupL1_rview);
    groupRecycler = rootView.findViewById(R.id.group_rview);
    groupL1RecyclerV = rootView.findViewById(R.id.groupL1_rview_v);
    groupRecyclerV = rootView.findViewById(R.id.group_rview_v);
    l1Menu = rootView.findViewById(R.id.l1menu);
    l1MenuV = rootView.findViewById(R.id.l1menu_v);
    channelRecycler = rootView.findViewById(R.id.channel_rview);

    // Has to run after every recycler and menu field above is assigned, because it sets their
    // visibility and layout managers and reads the channel grid's layout params.
    initLayouts();

    // The column count comes from Config.channelColumns; rebuildAdapters applies it again, so a
    // changed setting takes effect on the next rebuild.
    channelLayoutManager =
        new GridLayoutManager(getContext(), Config.channelColumns, GridLayoutManager.VERTICAL, false);
    channelRecycler.addItemDecoration(channelItemDecoration);
    channelRecycler.setLayoutManager(channelLayoutManager);
    channelRecycler.setOnFocusChangeListener(this);

    groupRecycler.setOnKeyListener(this);
    groupL1Recycler.setOnKeyListener(this);
    groupRecyclerV.setOnKeyListener(this);
    groupL1RecyclerV.setOnKeyListener(this);
    channelRecycler.setOnKeyListener(this);

    loadingProgress = rootView.findViewById(R.id.loading_progress);

    favoriteHint = rootView.findViewById(R.id.favorite_hint);
    favoriteHint.setVisibility(View.GONE);
    longpressIcon = favoriteHint.findViewById(R.id.longpress_icon);
    AuthState.showLongpressHint(longpressIcon);

    searchBtn = rootView.findViewById(R.id.searchBtn);
    searchBtn.setOnKeyListener(this);
    searchBtn.setOnClickListener(this);
    searchBtn.setOnTouchListener(this);

    backspaceBtn = rootView.findViewById(R.id.backspace_btn);
    backspaceBtn.setOnKeyListener(this);
    backspaceBtn.setOnClickListener(this);
    backspaceBtn.setOnTouchListener(this);

    deleteBtn = rootView.findViewById(R.id.delete_btn);
    deleteBtn.setOnKeyListener(this);
    deleteBtn.setOnClickListener(this);
    deleteBtn.setOnTouchListener(this);

    searchBtnV = rootView.findViewById(R.id.searchBtn_v);
    searchIcon = rootView.findViewById(R.id.img_search);
    searchLabel = rootView.findViewById(R.id.tv_search);
    searchBtnV.setOnKeyListener(this);
    searchBtnV.setOnClickListener(this);
    searchBtnV.setOnTouchListener(this);

    keyboardView = rootView.findViewById(R.id.keyboardView);
    searchEdit = rootView.findViewById(R.id.searchET);
    searchEdit.setOnKeyListener(this);
    // Both listeners get this fragment. The keyboard view writes its keys into searchEdit, so
    // on-screen keys and typed text take the same path.
    keyboardView.setOnKeyClickListener(new VodKeyClickListener(this));
    keyboardView.setEditText(searchEdit);
    searchEdit.addTextChangedListener(new VodSearchWatcher(this));

    keyboardLayout = rootView.findViewById(R.id.keyboard_layout);

    // Needs useAltLayout from initLayouts and the vertical menu's width, so it must follow
    // initLayouts.
    updateKeyboardLayout();

    // channel lists are cached: at most 200 entries, kept for 60 minutes
    CacheConfig<String, List<ChannelBean>> cacheConfig = new CacheConfig<>();
    // Each limit may be set only once: a fresh CacheConfig must still hold -1 for it, otherwise
    // Guava's checkState throws IllegalStateException.
    Preconditions.checkState(cacheConfig.maxSize == -1L, StringDecoder.decode(""), cacheConfig.maxSize);
    cacheConfig.maxSize = 200L;
    Preconditions.checkState(
        cacheConfig.expireNanos == -1L, StringDecoder.decode(""), cacheConfig.expireNanos);
    cacheConfig.expireNanos = TimeUnit.MINUTES.toNanos(60L);
    // This replaces the static cache, so lists cached under an earlier view are no longer visible
    // to loadChannels.
    channelCache = new CacheMap.CacheMapImpl<>(cacheConfig);

    // The screen is locked to landscape whenever this view is created.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
    super.onResume();
  }

  @Override
  public void onStart() {
    Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
    super.onStart();
    // Setting this after super.onStart lets later rebuild messages (what 1) and search toggles
    // rebuild the menus.
    resumed = true;
  }

  // restricted groups stay closed unless access has been unlocked
  public final boolean canEnterGroup(int groupId) {

    // An unknown id (null tag) or an unrestricted group is always allowed. A restricted group is
    // refused while Spark.restrictedUnlocked is false.
    ChannelBean.TagsBean group = ChannelRepository.getTag(groupId);
    if (group != null && group.isRestrictedAccess() && !Spark.restrictedUnlocked) {

      // When Spark.skipFocusReset is set and the grid does not hold focus, focus stays where it
      // is; otherwise it goes back to the visible group list.
      if (Spark.skipFocusReset && !channelRecycler.hasFocus()) {

      } else {
        if (useAltLayout) {
          groupRecycler.requestFocus();

        } else {
          groupRecyclerV.requestFocus();
        }

        focusArea = FocusArea.GROUP_LIST;
      }
      // The grid is hidden on refusal, so no channels of the locked group stay on screen.
      channelRecycler.setVisibility(View.GONE);

      // The toast is limited by a static counter: with Config.maxRestrictedHints of 3, only the
      // first three refusals in the process show it.
      if (restrictedToastCount < Config.maxRestrictedHints) {
        restrictedToastCount++;
        Spark.showToast(R.string.Click_Restricted_Group);
      }

      Log.i(logTag, StringDecoder.decode(""));

      return false;
    }
    return true;
  }

  /**
   * Shared by all instances and never reset in this class, so the toast limit applies for the life
   * of the process.
   */
  public static int restrictedToastCount = 0;

  /**
   * Finds the first group model holding an item with channelId, then selects that group and item
   * in the menus. The search keeps position as the item's index within its model and groupPosition
   * as the model's index.
   */
  public void focusChannel(final int channelId) {
    // -65535 marks "not found"; if no model holds the id, the method returns without touching
    // focus.
    int position = -65535;
    int groupPosition = 0;
    out:
    for (GroupBeanModel groupBeanModel : ChannelRepository.groupModels) {
      int pos = 0;
      for (ChannelBean.TagsBean channelRow : groupBeanModel.items) {
        if (channelRow.getId() == channelId) {
          position = pos;
          break out;
        }
        pos++;
      }
      ++groupPosition;
    }

    if (position == -65535) {
      return;
    }

    // The top-level list is offset by one from groupModels: a channel at index 4 of the third
    // model (groupPosition 2) gives groupPos 3 and channelPos 4.
    final int groupPos = groupPosition + 1;
    final int channelPos = position;

    if (useAltLayout) {
      // Taking touch focus, setting selectedPosition and then clicking makes the top-level list
      // act on the chosen group, as a user press would.
      groupL1Recycler.requestFocusFromTouch();
      groupL1Adapter.selectedPosition = groupPos;
      groupL1Recycler.performClick();

      groupRecycler.requestFocus();
      groupRecycler.requestFocusFromTouch();

      // The no-argument Handler uses the calling thread's looper, so this must run on a looper
      // thread. Both runnables fetch the adapter when they run, so they act on whatever adapter is
      // installed by then.
      new Handler()
          .postDelayed(
              new Runnable() {
                public void run() {
                  GroupAdapter vodGroupAdapter = (GroupAdapter) groupRecycler.getAdapter();

                  int oldPos = vodGroupAdapter.selectedPosition;
                  vodGroupAdapter.selectedPosition = 0;
                  vodGroupAdapter.focusPosition = 0;

                  vodGroupAdapter.notifyItemChanged(0);
                  vodGroupAdapter.notifyItemChanged(oldPos);
                }
              },
              100);

      // At 500 ms the item index found above becomes the selected position and is scrolled into
      // view. The earlier 100 ms step has already reset the selection to 0, and notifying both the
      // old and new positions redraws the highlight.
      new Handler()
          .postDelayed(
              new Runnable() {
                public void run() {
                  groupRecycler.requestFocus();
                  groupRecycler.requestFocusFromTouch();

                  GroupAdapter vodGroupAdapter = (GroupAdapter) groupRecycler.getAdapter();

                  int oldPos = vodGroupAdapter.selectedPosition;
                  vodGroupAdapter.selectedPosition = channelPos;

                  vodGroupAdapter.notifyItemChanged(vodGroupAdapter.selectedPosition);
                  vodGroupAdapter.recyclerView.scrollToPosition(vodGroupAdapter.selectedPosition);
                  vodGroupAdapter.notifyItemChanged(channelPos);
                  vodGroupAdapter.notifyItemChanged(oldPos);
                }
              },
              500);

    } else {
      // Same sequence for the vertical layout, using the V recyclers and groupL1AdapterV.
      groupL1RecyclerV.requestFocusFromTouch();
      groupL1AdapterV.selectedPosition = groupPos;
      groupL1RecyclerV.performClick();

      groupRecyclerV.requestFocus();
      groupRecyclerV.requestFocusFromTouch();

      new Handler()
          .postDelayed(
              new Runnable() {
                public void run() {
                  GroupAdapter vodGroupAdapter = (GroupAdapter) groupRecyclerV.getAdapter();

                  int oldPos = vodGroupAdapter.selectedPosition;
                  vodGroupAdapter.selectedPosition = 0;
                  vodGroupAdapter.focusPosition = 0;

                  vodGroupAdapter.notifyItemChanged(0);
                  vodGroupAdapter.notifyItemChanged(oldPos);
                }
              },
              100);

      new Handler()
          .postDelayed(
              new Runnable() {
                public void run() {
                  groupRecyclerV.requestFocus();
                  groupRecyclerV.requestFocusFromTouch();

                  GroupAdapter vodGroupAdapter = (GroupAdapter) groupRecyclerV.getAdapter();

                  int oldPos = vodGroupAdapter.selectedPosition;
                  vodGroupAdapter.selectedPosition = channelPos;

                  vodGroupAdapter.notifyItemChanged(vodGroupAdapter.selectedPosition);
                  vodGroupAdapter.recyclerView.scrollToPosition(vodGroupAdapter.selectedPosition);
                  vodGroupAdapter.notifyItemChanged(channelPos);
                  vodGroupAdapter.notifyItemChanged(oldPos);
                }
              },
              500);
    }
  }

  /**
   * Always returns true and always sends code 105 to Spark.mainHandler; callers set focusArea
   * first.
   */
  public final boolean sendSearchMessage() {
    Log.i(logTag, StringDecoder.decode(""));
    Spark.mainHandler.sendEmptyMessage(105);
    return true;
  }

  /**
   * Rebuilds both group menus from ChannelRepository and then loads the first group's channels. It
   * runs on message 1 and on each search toggle.
   */
  public void rebuildAdapters() {
    Log.i(logTag, StringDecoder.decode(""));
    // Before onStart, or after the fragment has left its activity, the rebuild is skipped entirely
    // rather than deferred.
    if (!resumed) {
      Log.i(logTag, StringDecoder.decode(""));
      return;
    }
    if (getActivity() == null) {
      Log.i(logTag, StringDecoder.decode(""));
      return;
    }

    // Re-applies the keyboard margins and column count first, so layout and search changes take
    // effect before the new adapters are set.
    updateKeyboardLayout();

    channelLayoutManager.setSpanCount(Config.channelColumns);

    // Nothing is rebuilt unless all four group recyclers exist and the repository holds at least
    // one group.
    if (groupL1Recycler != null
        && groupRecycler != null
        && groupL1RecyclerV != null
        && groupRecyclerV != null
        && ChannelRepository.groups != null
        && ChannelRepository.groups.size() != 0) {
      // If a constructor throws, the fields assigned before it hold new adapters and the rest keep
      // their previous values.
      try {
        groupL1Adapter = new GroupLevel1Adapter(ChannelRepository.topGroups, getActivity(), uiHandler);
        groupL1AdapterV =
            new GroupLevel1VerticalAdapter(ChannelRepository.topGroups, getActivity(), uiHandler);
        groupAdapter = new GroupAdapter(ChannelRepository.groups, getActivity(), uiHandler);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (useAltLayout) {
        l1MenuV.setVisibility(View.GONE);
        groupRecyclerV.setVisibility(View.GONE);

        l1Menu.setVisibility(View.VISIBLE);
        groupRecycler.setVisibility(View.VISIBLE);

        groupL1Recycler.setVisibility(View.VISIBLE);
        groupL1RecyclerV.setVisibility(View.VISIBLE);

        groupL1Recycler.setAdapter(groupL1Adapter);
        groupRecycler.setAdapter(groupAdapter);
      } else {

        l1MenuV.setVisibility(View.VISIBLE);
        l1Menu.setVisibility(View.GONE);
        groupRecyclerV.setVisibility(View.VISIBLE);
        groupRecycler.setVisibility(View.GONE);

        groupL1RecyclerV.setVisibility(View.VISIBLE);
        groupL1Recycler.setVisibility(View.GONE);

        groupL1RecyclerV.setAdapter(groupL1AdapterV);
        groupRecyclerV.setAdapter(groupAdapter);
      }

      if (loadingProgress != null && loadingProgress.getVisibility() == ImageView.VISIBLE) {
        loadingProgress.setVisibility(ImageView.GONE);
      }

      // initialIds[1] names the group to show first; a value of -1 or below falls back to Popular
      // (-10), loaded from a URL built from BASE_URL.
      if (groupAdapter != null
          && groupAdapter.initialIds != null
          && groupAdapter.initialIds.length > 0) {

        if (groupAdapter.initialIds[1] > -1) {
          loadChannels(groupAdapter.initialIds[1], "");
        } else {
          final String url =
              AuthState.resolveUrl(
                  AuthState.getValue(AuthState.SpkKeys.BASE_URL)
                      + StringDecoder.decode("")
                      + "-10");
          loadChannels(-10, url);
        }
      }
    }
  }

  /**
   * Shows the channels of groupId in the grid. Favourites (-5) come from Spark.favorites; other
   * groups are looked up in channelCache first and otherwise fetched from url or a URL derived
   * from the repository.
   */
  public final void loadChannels(final int groupId, String url) {

    if (channelRecycler == null) return;

    // Set before any lookup, so callbacks for a group requested earlier see a different id and
    // leave the grid alone.
    currentGroupId = groupId;

    Log.i(
        logTag,
        StringDecoder.decode("") + groupId + StringDecoder.decode("") + url + "]");
    List<ChannelBean> list = null;
    if (groupId == -5) {
      list = Spark.favorites.getChannels();
    } else {
      // Reads the cache segment directly by hash and records the hit or miss in its stats by hand;
      // nothing is stored into the cache here.
      CacheMap cacheMap = ((CacheMap.CacheMapImpl) channelCache).map;
      String key = String.valueOf(groupId);
      int hash = cacheMap.hash(key);
      Object cached = cacheMap.segment(hash).get(key, hash);
      if (cached == null) {
        cacheMap.stats.recordMiss(1);
      } else {
        cacheMap.stats.recordHit(1);
      }
      list = (List<ChannelBean>) cached;
    }
    // A list that exists, even an empty one, is shown without any network request. An empty list
    // hides the grid, and for favourites shows the long-press hint instead.
    if (list != null) {
      if (groupId == currentGroupId) {
        if (list.isEmpty()) {
          channelRecycler.setVisibility(View.GONE);
          if (groupId == -5) {
            favoriteHint.setVisibility(View.VISIBLE);
          }
        } else {
          Log.i(logTag, StringDecoder.decode("") + list.size());
          if (canEnterGroup(groupId)) {
            try {
              channelAdapter = new ChannelAdapter(list, getActivity(), groupId);
            } catch (Exception e) {
              e.printStackTrace();
            }

            favoriteHint.setVisibility(View.GONE);

            channelRecycler.setAdapter(channelAdapter);
            if (channelRecycler.getVisibility() == View.GONE) {
              channelRecycler.setVisibility(View.VISIBLE);
            }
            channelRecycler.setItemAnimator(null);
          }
        }
      }
      // The progress bar is hidden on this path even when the group was refused or the list was
      // empty.
      loadingProgress.setVisibility(ImageView.GONE);
      return;
    }

    // The old adapter's load task is cancelled and its list cleared, so the grid shows nothing
    // while the new list downloads.
    if (channelAdapter != null) {
      if (channelAdapter.loadTask != null) {
        channelAdapter.loadTask.cancel(true);
      }
      channelAdapter.channels = new ArrayList<ChannelBean>();
      channelAdapter.notifyDataSetChanged();
    }

    // With no URL given, any group except -10 uses the URL of the item with the lowest id in its
    // model. Because the test is >=, ties go to the later item: with ids 7, 3, 3 the second 3
    // wins.
    if (TextUtils.isEmpty(url)) {
      ChannelBean.TagsBean firstChannel = null;
      // When groupModels is null the method returns here, leaving the grid cleared and no request
      // made.
      if (groupId != -10) {
        if (ChannelRepository.groupModels == null) {
          return;
        }
        url = "";
        for (GroupBeanModel groupModel : ChannelRepository.groupModels) {
          if (groupModel.group_id == groupId) {
            int lowestId = Integer.MAX_VALUE;
            for (ChannelBean.TagsBean channel : groupModel.items) {
              if (lowestId >= channel.getId()) {
                firstChannel = channel;
                lowestId = channel.getId();
              }
            }
            // If no model has this group id, or the model has no items, url stays empty and the
            // request below still runs.
            if (firstChannel != null) {
              url = firstChannel.url;
            }
            break;
          }
        }
      } else {
        url =
            AuthState.resolveUrl(
                AuthState.getValue(AuthState.SpkKeys.BASE_URL)
                    + StringDecoder.decode("")
                    + "-10");
      }
    }

    Log.i(logTag, StringDecoder.decode("") + url);
    loadingProgress.setVisibility(ImageView.VISIBLE);

    try {
      // Cancels every earlier request tagged with this fragment, so only the most recent group's
      // download can complete.
      OkGo.getInstance().cancelTag(this);
      // The response is never cached (NO_CACHE). One header is removed and then set to
      // Headers.headerValue.
      OkGo.<String>get(url)
          .removeHeader(StringDecoder.decode(""))
          .headers(StringDecoder.decode(""), Headers.headerValue)
          .tag(this)
          .cacheMode(CacheMode.NO_CACHE)
          .execute(
              new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                  Log.i(
                      StringDecoder.decode(""),
                      StringDecoder.decode("") + response.body().length());
                  String result = response.body();
                  // A response for a group that is no longer current is dropped, but the progress
                  // bar is still hidden.
                  if (groupId == currentGroupId) {
                    if (result.isEmpty()) {
                      channelRecycler.setVisibility(View.GONE);
                      if (groupId == -5) {
                        favoriteHint.setVisibility(View.VISIBLE);
                      }
                    } else {
                      if (canEnterGroup(groupId)) {

                        try {
                          // This ChannelAdapter constructor takes the raw response body. If it
                          // throws, the adapter becomes null and the grid is left without an
                          // adapter.
                          channelAdapter = new ChannelAdapter(result, getActivity(), groupId);
                        }
                        catch (Exception e) {
                          Log.i(logTag, e.toString());
                          channelAdapter = null;
                        }

                        favoriteHint.setVisibility(View.GONE);

                        channelRecycler.setAdapter(channelAdapter);
                        if (channelRecycler.getVisibility() == View.GONE) {
                          channelRecycler.setVisibility(View.VISIBLE);
                        }
                        channelRecycler.setItemAnimator(null);
                      }
                    }
                  }
                  loadingProgress.setVisibility(ImageView.GONE);
                }

                // Posted to uiHandler so the progress bar is hidden on the main thread.
                @Override
                public void onCacheSuccess(Response<String> response) {
                  Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                  uiHandler.post(
                      new Runnable() {
                        @Override
                        public void run() {
                          loadingProgress.setVisibility(ImageView.GONE);
                        }
                      });
                }

                // On failure the progress bar is hidden and the grid stays cleared; the error is
                // only logged.
                @Override
                public void onError(Response<String> response) {
                  loadingProgress.setVisibility(ImageView.GONE);

                  Log.i(
                      StringDecoder.decode(""),
                      StringDecoder.decode("") + response.getException().toString());
                }
              });
    } catch (Exception e) {
      // If building or sending the request throws, the error is only logged and the progress bar
      // stays visible.
      Log.i(logTag, StringDecoder.decode(""));
    }
  }

  /**
   * In the alternate layout focus is handed off through message 105; in the vertical layout the
   * top-level list takes focus directly.
   */
  public void focusDefaultList() {
    if (useAltLayout) {
      Spark.mainHandler.sendEmptyMessage(105);
    } else {
      groupL1RecyclerV.requestFocus();
    }
  }

  /**
   * Sets the channel grid's left margin and the keyboard's visibility from searchMode and the
   * layout. Search mode uses 30 px, the vertical layout the menu width plus 30 (a 240 px menu
   * gives 270), and the alternate layout 90 px.
   */
  public final void updateKeyboardLayout() {
    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams) channelRecycler.getLayoutParams();
    if (searchMode) {
      keyboardLayout.setVisibility(View.VISIBLE);
      keyboardLayout.setFocusable(true);
      params.leftMargin = 30;
      channelRecycler.setLayoutParams(params);
      l1MenuV.setBackgroundResource(R.color.transparency);
    } else {
      keyboardLayout.setVisibility(View.GONE);
      keyboardLayout.setFocusable(false);
      if (!useAltLayout) {
        // Assumes l1MenuV has a fixed pixel width in its layout params, since that value is added
        // straight into the margin.
        params.leftMargin = l1MenuV.getLayoutParams().width + 30;
        channelRecycler.setLayoutParams(params);
        l1MenuV.setBackgroundResource(R.color.group_vod_l1_bg_un);
      } else {
        params.leftMargin = 90;
        channelRecycler.setLayoutParams(params);
        l1MenuV.setBackgroundResource(R.color.transparency);
      }
    }
  }

  /**
   * Chooses the layout and gives each recycler in it a layout manager and focus listener. The
   * stored preference decides only when its key exists in the named preferences file; otherwise
   * Config.defaultAltLayout does.
   */
  public void initLayouts() {
    useAltLayout = AppPrefs.getBoolean(StringDecoder.decode(""), false);

    SharedPreferences sharedPreferences =
        SpkApplication.getInstance()
            .getSharedPreferences(
                StringDecoder.decode(""),
                Context.MODE_PRIVATE);
    if (sharedPreferences.contains(StringDecoder.decode(""))) {
      useAltLayout = AppPrefs.getBoolean(StringDecoder.decode(""), false);
    } else {
      useAltLayout = Config.defaultAltLayout;
    }

    // In the alternate layout both group lists scroll horizontally, and the vertical views are
    // hidden.
    if (useAltLayout) {
      l1MenuV.setVisibility(View.GONE);
      groupRecyclerV.setVisibility(View.GONE);

      l1Menu.setVisibility(View.VISIBLE);
      groupRecycler.setVisibility(View.VISIBLE);

      LinearLayoutManager mgr = new LinearLayoutManager(getContext());
      mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
      groupL1Recycler.setLayoutManager(mgr);
      groupL1Recycler.setOnFocusChangeListener(this);

      LinearLayoutManager mgr2 = new LinearLayoutManager(getContext());
      mgr2.setOrientation(LinearLayoutManager.HORIZONTAL);
      groupRecycler.setLayoutManager(mgr2);
      groupRecycler.setOnFocusChangeListener(this);
    } else {
      l1MenuV.setVisibility(View.VISIBLE);
      groupRecyclerV.setVisibility(View.VISIBLE);

      l1Menu.setVisibility(View.GONE);
      groupRecycler.setVisibility(View.GONE);

      LinearLayoutManager mgrL1 = new LinearLayoutManager(getContext());
      mgrL1.setOrientation(LinearLayoutManager.VERTICAL);
      groupL1RecyclerV.setLayoutManager(mgrL1);
      groupL1RecyclerV.setOnFocusChangeListener(this);
      // Runs once per view creation on newly found views, so the 10 px spacing decoration is added
      // to each top-level list only once.
      groupL1RecyclerV.addItemDecoration(new SpacingDecoration(10));


      LinearLayoutManager mgr2 = new LinearLayoutManager(getContext());
      mgr2.setOrientation(LinearLayoutManager.HORIZONTAL);
      groupRecyclerV.setLayoutManager(mgr2);
      groupRecyclerV.setOnFocusChangeListener(this);

      ViewGroup.MarginLayoutParams params =
          (ViewGroup.MarginLayoutParams) channelRecycler.getLayoutParams();

      channelRecycler.setLayoutParams(params);
    }
  }

  public void setMenuVisibility(int visibility) {
    if (vodMenu != null) vodMenu.setVisibility(visibility);
  }

  /**
   * Handles arrow and centre keys for the group lists and the search controls. Only the first
   * ACTION_DOWN of a press counts; repeats and releases go straight to the base class.
   */
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    int id = v.getId();
    boolean actionDown =
        (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN);

    Log.i(logTag, StringHelper.append("", new StringBuilder(), keyCode));

    if (actionDown) {
      if (id == groupRecycler.getId() || id == groupRecyclerV.getId()) {
        Log.i(logTag, StringDecoder.decode("") + event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
          Log.i(logTag, StringDecoder.decode(""));
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          Log.i(logTag, StringDecoder.decode(""));
        }
        // Down is swallowed while the grid is hidden, so focus cannot move into an invisible grid
        // (for example after a restricted group was refused).
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && channelRecycler.getVisibility() == View.GONE) {
          Log.i(logTag, StringDecoder.decode(""));
          return true;
        }
      } else if (id == searchBtn.getId() || id == searchBtnV.getId()) {
        // Centre toggles search mode; Left records SEARCH_BUTTON and asks Spark.mainHandler (code
        // 105) to move focus.
        Log.i(logTag, StringDecoder.decode("") + event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
          toggleSearch();
          return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          focusArea = FocusArea.SEARCH_BUTTON;
          sendSearchMessage();
          return true;
        }
      } else if (id == searchEdit.getId()) {
        Log.i(logTag, StringDecoder.decode("") + event);
        // Centre is swallowed in the text field, while Down moves to the backspace button and Up
        // to the top-level list of the current layout.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
          return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          focusArea = FocusArea.SEARCH_PANEL;
          sendSearchMessage();
          return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          backspaceBtn.requestFocus();
          backspaceBtn.requestFocusFromTouch();
          return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
          if (useAltLayout) {
            groupL1Recycler.requestFocus();
            groupL1Recycler.requestFocusFromTouch();
          } else {
            groupL1RecyclerV.requestFocus();
            groupL1RecyclerV.requestFocusFromTouch();
          }
          return true;
        }
      } else if (id == deleteBtn.getId()) {
        Log.i(logTag, StringDecoder.decode("") + event);
        // Centre clears the query but is not consumed, so the base class still sees the key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
          searchEdit.setText("");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          focusArea = FocusArea.SEARCH_PANEL;
          sendSearchMessage();
          return true;
        }
      } else if (id == keyboardView.getId()) {
        Log.i(logTag, StringDecoder.decode("") + event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          focusArea = FocusArea.SEARCH_PANEL;
          sendSearchMessage();
          return true;
        }
      }
    }
    return super.onKey(v, keyCode, event);
  }

  /**
   * Enters or leaves search mode: swaps the search icon (and in the vertical layout its label),
   * refreshes the repository and rebuilds the menus. The rebuild also shows or hides the keyboard
   * through updateKeyboardLayout.
   */
  public final void toggleSearch() {
    if (!searchMode) {
      searchMode = true;
      if (useAltLayout) {
        searchBtn.setImageResource(R.mipmap.search_return);
        // In the alternate layout, pressing Down in the group list leads to the keyboard while
        // searching and back to the channel grid afterwards.
        groupRecycler.setNextFocusDownId(R.id.keyboard_layout);
      } else {
        searchIcon.setImageResource(R.mipmap.search_return);
        searchLabel.setText(getString(R.string.Back));
      }
      ChannelRepository.refresh();
      rebuildAdapters();
    } else {
      searchMode = false;
      if (useAltLayout) {
        searchBtn.setImageResource(R.mipmap.search_icon);
        groupRecycler.setNextFocusDownId(R.id.channel_rview);
      } else {
        searchIcon.setImageResource(R.mipmap.search_icon);
        searchLabel.setText(getString(R.string.Search));
      }

        ChannelRepository.refresh();
        rebuildAdapters();

      // Leaving search records SEARCH_PANEL as the focus area.
      focusArea = FocusArea.SEARCH_PANEL;
    }
  }

  /**
   * When a recycler itself gains focus, it asks for focus again, also in touch mode. When the
   * channel grid gains focus, focus goes to groupL1Recycler.
   */
  public void onFocusChange(View v, boolean hasFocus) {
    int id = v.getId();

    if (hasFocus && id == groupRecycler.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      groupRecycler.requestFocus();
      groupRecycler.requestFocusFromTouch();

    } else if (hasFocus && id == groupL1Recycler.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      groupL1Recycler.requestFocus();
      groupL1Recycler.requestFocusFromTouch();

    } else if (hasFocus && id == channelRecycler.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      groupL1Recycler.requestFocus();
      groupL1Recycler.requestFocusFromTouch();
    } else if (hasFocus && id == groupRecyclerV.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      groupRecyclerV.requestFocus();
      groupRecyclerV.requestFocusFromTouch();
    } else if (hasFocus && id == groupL1RecyclerV.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      groupL1RecyclerV.requestFocus();
      groupL1RecyclerV.requestFocusFromTouch();
    }
  }

  /**
   * Search buttons toggle search, backspace deletes one character, and the clear button empties
   * the query; a group recycler click is only logged.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == searchBtn.getId() || v.getId() == searchBtnV.getId()) {
      toggleSearch();
    } else if (v.getId() == backspaceBtn.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      // Backspace deletes the character before the cursor and does nothing at position 0. With
      // "abc" and the cursor at 3, the range 2..3 is removed, leaving "ab".
      if (searchEdit != null
          && searchEdit.length() > 0
          && searchEdit.getSelectionStart() > 0) {
        searchEdit.getText().delete(searchEdit.getSelectionStart() - 1, searchEdit.getSelectionStart());
      }
    } else if (v.getId() == deleteBtn.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
      searchEdit.setText("");
    } else if (v.getId() == groupRecycler.getId()) {
      Log.i(logTag, StringDecoder.decode(""));
    }
  }

  /**
   * Every touch on the buttons is consumed, and only ACTION_UP turns into a click through
   * callOnClick, so buttons act on release exactly once.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      Log.i(logTag, StringDecoder.decode("") + event);
      v.callOnClick();
    }
    return true;
  }
}
