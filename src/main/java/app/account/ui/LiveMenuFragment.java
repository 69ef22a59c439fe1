/*
 * Runs a three-panel live TV menu: groups on the left, the selected group's channels in the
 * middle, and the selected channel's program guide on the right, with D-pad keys moving focus
 * between them. Work is routed through mainHandler on the main looper. Message 1 loads groups,
 * message 2 (arg1 = group id) shows that group's channels, and message 3 (arg1 = channel id)
 * builds the guide, so each panel fills the next. Group loading waits until onStart has set
 * resumed. Restricted groups and channels of level 18 or higher open a PIN dialog that sets the
 * shared Spark.unlocked flag, and playback is handed to Spark.playerHandler as message 80.
 */
package app.account.ui;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.util.IOUtils;
import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import adapter.ChannelAdapter;
import adapter.EpgAdapter;
import adapter.GroupAdapter;
import data.ChannelData;
import data.EpgData;
import strings.StringDecoder;
import dialog.PinDialog;
import org.bitspark.android.Config;
import org.bitspark.android.Spark;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.EpgBeans;
import org.bitspark.android.beans.Group;
import org.bitspark.android.types.ChannelType;
import org.bitspark.android.types.FocusArea;
import prefs.AppPrefs;
import widget.CustomToast;

public class LiveMenuFragment extends BaseFragment implements View.OnKeyListener {

	/**
	 * Static, and reassigned by every constructor call, so messages posted from anywhere reach the
	 * most recently constructed fragment.
	 */
	public static Handler mainHandler;

	public static final String LOG_TAG = StringDecoder.decode("");
	public View selectedGroupView, selectedChannelView = null,
			selectedEpgView = null;
	/**
	 * Static, so these survive across fragment instances. The two warn counts cap how often hints
	 * appear, against Config.maxFavHints and Config.maxRestrictedHints. lastPlayedChannelId stops
	 * repeated guide-only loads while epgOnly is set.
	 */
	public static int favWarnCount = 0, restrictedWarnCount = 0,
			lastPlayedChannelId = 0;
	/**
	 * skipChannelFocus is set on every group selection so the automatic first-channel selection of
	 * the new group is not highlighted. resumed gates loadGroups. epgEnabled is passed to every
	 * EpgAdapter.
	 */
	public boolean epgEnabled = true, skipChannelFocus = true,
			channelSelectionPending = true, resumed = false;
	/**
	 * Tracks which panel logically owns focus; null once focus is handed back to the activity's
	 * live button.
	 */
	public FocusArea focusedPanel;
	public EpgAdapter epgAdapter;
	public GroupAdapter groupAdapter;
	public ChannelAdapter channelAdapter;
	public ExpandableListView epgListView;
	public ListView channelListView, groupListView;
	/**
	 * Group id to Group, taken from ChannelData.groups. List positions follow ascending id order
	 * (see scrollToGroup and the first group chosen in loadGroups). Id -5 is treated as the
	 * favorites group; non-positive ids skip the restricted check in showChannels.
	 */
	public HashMap<Integer, Group> groupsById;
	public EditText groupSearchEdit;
	public View rootView, groupSearchView;
	public RelativeLayout liveMenuLayout;
	/**
	 * When true, clicking a channel different from lastPlayedChannelId only loads its guide
	 * instead of playing it; every channel click resets it to false.
	 */
	public static boolean epgOnly = false;

	public LiveMenuFragment() {
		// 1: load groups, 2: show channels of a group, 3: show EPG of a channel
		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					loadGroups();
					break;
				case 2:
					int groupId = msg.arg1;
					// Nothing happens if groups are not loaded yet or the id is unknown; the
					// channel panel keeps its previous content.
					if (groupsById != null) {

						Group group = groupsById.get(groupId);
						if (group != null)
							showChannels(group.channels, groupId);
					}
					break;
				case 3: // EPG

					final int channelId = msg.arg1;
					if (epgListView == null) {
						break;
					}

					// Guide entries keyed by Long. A null result hides the guide panel instead of
					// leaving the previous channel's guide on screen.
					HashMap<Long, List<EpgBeans.EpgBean>> dataSet = EpgData.getEpg(channelId);
					if (dataSet == null) {
						epgListView.setVisibility(View.GONE);
						break;
					}
					// If the adapter cannot parse the data, the panel is hidden the same way as
					// for missing data.
					try {
						epgAdapter = new EpgAdapter(
									dataSet, epgListView, epgEnabled, channelId);
					} catch (ParseException e) {
						epgAdapter = null;
					}
					if (epgAdapter == null) {
						epgListView.setVisibility(View.GONE);
						break;
					}
					epgListView.setAdapter(epgAdapter);
					if (epgListView.getVisibility() == View.GONE)
						epgListView.setVisibility(View.VISIBLE);
					// Listeners are reattached on every build. The child-click listener receives
					// channelId, which may be the epgSameAs channel rather than the one
					// highlighted.
					epgListView.setGroupIndicator(null);
					epgListView
							.setOnItemSelectedListener(new EpgItemSelectedListener(LiveMenuFragment.this));

					epgListView
							.setOnGroupClickListener(new EpgGroupClickListener(
									LiveMenuFragment.this));

					epgListView
							.setOnChildClickListener(new EpgChildClickListener(
									LiveMenuFragment.this, channelId));
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Matches level-0 channels whose name contains the search text, ignoring case: "news" matches
	 * "World News". An empty search yields an empty list, which showChannels treats as "hide the
	 * channel and guide panels". If ChannelData.channels is null, the display is left unchanged.
	 */
	public static void filterChannels(final LiveMenuFragment lmf, String search) {

		List<ChannelBean> searchedChannels = new ArrayList<ChannelBean>();
		if (ChannelData.channels == null)
			return;
		if (!search.isEmpty()) {

			for (ChannelBean ch : ChannelData.channels) {
				if (ch.getLevel() == 0
						&& ch
								.getName()
								.getInit()
								.toLowerCase()
								.contains(search.toLowerCase()))
					searchedChannels.add(ch);
			}
		}
		Collections.sort(searchedChannels, new ChannelComparator(lmf));

		// Group id -1000 marks search results. Being non-positive, it bypasses the
		// restricted-group check in showChannels.
		lmf.showChannels(searchedChannels, -1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_menu, null);
		liveMenuLayout = rootView
				.findViewById(R.id.live_menu);
		liveMenuLayout.setOnKeyListener(this);
		groupListView = rootView.findViewById(R.id.group_listview);
		epgListView = rootView.findViewById(R.id.epg_listview);
		ImageView groupSplit = rootView
				.findViewById(R.id.group_split_line);
		ImageView chSplit = rootView
				.findViewById(R.id.channel_split_line);
		ImageView epgSplit = rootView.findViewById(R.id.epg_split_line);
		channelListView = rootView
				.findViewById(R.id.channel_listview);

		groupSearchEdit = rootView
				.findViewById(R.id.group_ch_search);
		groupSearchView = rootView
				.findViewById(R.id.grouch_ch_search_v);
		groupSearchEdit.setOnKeyListener(this);
		groupListView.setOnKeyListener(this);
		channelListView.setOnKeyListener(this);
		epgListView.setOnKeyListener(this);
		groupSearchEdit.addTextChangedListener(new SearchTextWatcher(this));
		groupSearchEdit.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		RelativeLayout.LayoutParams glp = (RelativeLayout.LayoutParams) groupListView
				.getLayoutParams();
		RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) channelListView
				.getLayoutParams();
		// Integer math multiplies before dividing: a 300 px group list gives 300*420/335 = 376 px.
		// The compound *= 1.25 truncates back to int, so 421 becomes 526.
		clp.width = glp.width * 420 / 335;
		if (Config.wideChannelList)
			clp.width *= 1.25;

		channelListView.setLayoutParams(clp);
		// The menu always forces landscape on the host activity.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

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
		// resumed is set here, not in onResume, so a loadGroups message handled before onStart
		// does nothing and must be posted again.
		resumed = true;

	}

	/**
	 * Converts a group id into a list position by counting the ids below it in ascending order.
	 * For ids {-5, 1, 3} and groupIdx 3, the position is 2. An id not in the map gives a position
	 * one past the last group. Focus is requested even when groups are not loaded.
	 */
	public void scrollToGroup(int groupIdx) {

		if (groupListView != null
				&& groupListView.getVisibility() == View.VISIBLE) {
			groupListView.requestFocusFromTouch();
			if (groupsById == null)
				return;
			Set<Integer> groupIds = groupsById.keySet();
			Integer[] groupIdArr = groupIds.toArray(new Integer[0]);
			Arrays.sort(groupIdArr);
			int groupId = 0;
			for (int g : groupIdArr) {
				if (g == groupIdx)
					break;
				groupId++;
			}
			groupListView.setSelection(groupId);
		}
	}

	/**
	 * Runs its setup once: if the group list already has an adapter it returns at once. Later
	 * group changes go through groupAdapter.groups instead, as the favorite long-click does. It
	 * ends by posting message 2 for the smallest group id so a channel list appears without any
	 * user input.
	 */
	public void loadGroups() {

		if (!resumed) {
			Log.i(LOG_TAG, StringDecoder.decode(""));
			return;
		}
		if (groupListView.getAdapter() != null)
			return;
		groupsById = ChannelData.groups;
		if (groupsById == null)
			return;
		groupAdapter = new GroupAdapter(getContext(), groupsById, groupListView);
		groupListView.setAdapter(groupAdapter);
		if (groupsById == null || groupsById.size() == 0) {
			Log.i(LOG_TAG, StringDecoder.decode(""));
			return;
		}
		if (groupListView.getVisibility() == View.GONE)
			groupListView.setVisibility(View.VISIBLE);
		// Each selection updates Spark.groupType and reposts message 2. Removing pending 2s first
		// means that, when scrolling quickly, only the last group reached is loaded.
		groupListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public boolean firstSelection = true;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				if (view != null) {
					selectedGroupView = view;
					int groupId = (Integer) view.getTag();
					if (ChannelData.groups != null)
						Spark.groupType = ChannelData.groups.get(groupId).type;
					skipChannelFocus = true;
					mainHandler.removeMessages(2);
					Message msg = Message.obtain(mainHandler, 2, groupId, 0);
					mainHandler.sendMessage(msg);
					// The first selection is the automatic one after the adapter is set, so it is
					// not drawn as focused.
					if (!firstSelection)
						view.setBackgroundResource(R.drawable.group_focus_bg);
					else
						firstSelection = false;
				} else {
					Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
			}
		});
		// Clicking a restricted group while already unlocked locks it again: Spark.unlocked goes
		// false and message 2 is reposted, so showChannels then hides its channels and may show
		// the restricted hint. While locked, the PIN dialog's positive button unlocks and reposts
		// message 2, reselecting the clicked row.
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					final View clickedView, final int position, long id) {

				Log.i(StringDecoder.decode(""),
						"" + position);
				groupListView.requestFocusFromTouch();
				groupListView.setSelection(position);
				focusedPanel = FocusArea.GROUP;
				selectedGroupView = clickedView;
				Log.i(StringDecoder.decode(""),
						String.valueOf(clickedView.isSelected()) + StringDecoder.decode("")
								+ String.valueOf(clickedView.getTag()));
				// A row without a tag carries no group id; it is only highlighted.
				if (clickedView.getTag() == null) {
					clickedView.setBackgroundResource(R.drawable.group_focus_bg);
					return;
				}
				final int groupId = (Integer) clickedView.getTag();

				if (groupsById != null && groupsById.get(groupId) != null
						&& groupsById.get(groupId).restrictedAccess) {

					if (Spark.unlocked) {
						restrictedWarnCount = 0;
						Spark.unlocked = false;
						groupAdapter.notifyDataSetChanged();
						mainHandler.removeMessages(2);
						Message msg = Message.obtain(mainHandler, 2, groupId, 0);
						mainHandler.sendMessage(msg);
					} else {
						PinDialog.Builder
								pinDialog = new PinDialog.Builder(
										getContext());
						pinDialog.positiveListener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

                                        Spark.unlocked = true;
                                        groupAdapter.notifyDataSetChanged();
                                        mainHandler.removeMessages(2);
                                        Message msg = Message.obtain(mainHandler, 2, groupId, 0);
                                        mainHandler.sendMessage(msg);
                                        groupListView.requestFocusFromTouch();
                                        groupListView.setSelection(position);
                                        clickedView.setBackgroundResource(R.drawable.group_focus_bg);
									}
								};
						pinDialog.create().show();
					}
				} else {

					mainHandler.removeMessages(2);
					Message msg = Message.obtain(mainHandler, 2, groupId, 0);
					mainHandler.sendMessage(msg);
					groupAdapter.notifyDataSetChanged();
				}
				clickedView.setBackgroundResource(R.drawable.group_focus_bg);
			}
		});
		groupListView.setVerticalScrollBarEnabled(false);
		// The smallest id is the first position under ascending order, matching scrollToGroup.
		Set<Integer> groupIds = groupsById.keySet();
		Integer[] groupIdArr = groupIds.toArray(new Integer[groupIds.size()]);
		if (groupIdArr != null && groupIdArr.length > 0) {
			Arrays.sort(groupIdArr);
			int firstGroup = groupIdArr[0];
			// Clears any message 2 already queued by the initial selection, so the first group is
			// loaded once.
			mainHandler.removeMessages(2);
			Message msg = Message.obtain(mainHandler, 2, firstGroup, 0);
			mainHandler.sendMessage(msg);
		}

	}

	public void setMenuVisibility(int visibility) {

		if (liveMenuLayout != null)
			liveMenuLayout.setVisibility(visibility);
	}

	/**
	 * Only the first ACTION_DOWN of a press is handled; repeats and key-ups go to
	 * BaseFragment.onKey. Right moves group → channel → guide, and left or back moves the other
	 * way. Left or back from the groups returns focus to the host activity's live button, which is
	 * why the host must be Spark for the cast to succeed.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean keyDown = false;
		if (event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN)
			keyDown = true;
		int vId = v.getId();
		if (keyDown) {
			if (vId == R.id.group_listview) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					Log.i(LOG_TAG, StringDecoder.decode(""));
					if (channelListView != null
							&& channelListView.getVisibility() == View.VISIBLE) {

						Log.i(LOG_TAG,
								StringDecoder.decode(""));
						channelListView.requestFocus();

						focusedPanel = FocusArea.CHANNEL;
						if (selectedChannelView != null)
							selectedChannelView
									.setBackgroundResource(R.drawable.channel_focus_bg);
						if (groupListView != null)
							groupListView.clearFocus();
						// The row being left keeps a hint background so the user can see which
						// group the channels belong to.
						if (groupListView.getSelectedView() != null) {
							groupListView.getSelectedView().setBackgroundResource(
									R.drawable.menu_item_bg_hint);
						}

					} else {
						if (channelListView != null
								|| channelListView.getVisibility() == View.GONE) {
							Log.i(LOG_TAG,
									StringDecoder.decode(""));
							// Pressing right on the favorites group (tag -5) while it shows no
							// channels shows the favorites hint, at most Config.maxFavHints times
							// per process because the counter is static.
							if (groupListView.getSelectedView() != null
									&& groupListView.getSelectedView().getTag() != null
									&& (Integer) groupListView.getSelectedView()
											.getTag() == -5
									&& favWarnCount < Config.maxFavHints) {

								favWarnCount++;
								Spark
										.showHint(R.string.Fav_channel);
							}
						}
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_BACK) {

					if (groupListView != null) {
						groupListView.clearFocus();
						if (groupListView.getSelectedView() != null)
							groupListView.getSelectedView().setBackgroundResource(
									0);

					}
					Spark spark = (Spark) getActivity();
					spark.liveButton.requestFocus();
					spark.liveButton.setChecked(true);
					focusedPanel = null;
					return true;
				}
			}
			// From the search field, right jumps straight to the channels, and left or back
			// returns to the live button.
			if (vId == R.id.group_ch_search) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (channelListView != null
							&& channelListView.getVisibility() != View.GONE) {
						channelListView.requestFocus();

						focusedPanel = FocusArea.CHANNEL;
						if (selectedChannelView != null)
							selectedChannelView
									.setBackgroundResource(R.drawable.channel_focus_bg);
						if (groupListView != null)
							groupListView.clearFocus();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_BACK) {

					Spark spark = (Spark) getActivity();
					if (spark != null) {
						spark.liveButton.requestFocus();
						spark.liveButton.requestFocusFromTouch();
						spark.liveButton.setChecked(true);
					}
					return true;

				}
			} else if (vId == R.id.channel_listview) {
				// The guide panel is reachable only while visible; otherwise the key is still
				// consumed, so focus stays on the channels.
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

					if (epgListView != null
							&& epgListView.getVisibility() != View.GONE) {
						if (channelListView != null)
							channelListView.clearFocus();
						if (channelListView.getSelectedView() != null) {
							channelListView.getSelectedView().setBackgroundResource(
									R.drawable.menu_item_bg_hint);
						}
						epgListView.requestFocus();
						focusedPanel = FocusArea.EPG;
						if (selectedEpgView != null)
							selectedEpgView
									.setBackgroundResource(R.drawable.epg_focus_bg);
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_BACK) {

					if (channelListView != null)
						channelListView.clearFocus();
					if (selectedChannelView != null) {
						selectedChannelView.setBackgroundResource(0);

					}
					if (groupListView != null) {
						groupListView.requestFocus();
						if (groupListView.getSelectedView() != null)
							groupListView.getSelectedView().setBackgroundResource(
									R.drawable.group_focus_bg);
						focusedPanel = FocusArea.GROUP;
					}

					return true;
				}
			} else if (vId == R.id.epg_listview) {
				// Returning from the guide restores channel focus and clears the guide row's
				// highlight.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_BACK) {

					if (epgListView != null)
						epgListView.clearFocus();
					if (selectedEpgView != null)
						selectedEpgView.setBackgroundResource(0);
					if (channelListView != null) {
						channelListView.requestFocus();
						if (channelListView.getSelectedView() != null)
							channelListView.getSelectedView().setBackgroundResource(
									R.drawable.epg_focus_bg);
						focusedPanel = FocusArea.CHANNEL;
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// EPG is the rightmost panel, nothing to move to
					return true;
				}
			}
		}
		return super.onKey(v, keyCode, event);
	}

	/**
	 * A locked channel of level 18 or above opens the PIN dialog. Its positive button sets
	 * Spark.unlocked and calls playChannel again, which then takes the playback branch. Callers
	 * must ensure getSources() has a first entry, because the address is read from it
	 * unconditionally.
	 */
	public void playChannel(final ChannelBean channel) {

		if (!Spark.unlocked
				&& channel
						.getLevel() >= 18)
		{
			PinDialog.Builder pinDialog = new PinDialog.Builder(getContext());
			pinDialog.positiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Spark.unlocked = true;
					if (groupAdapter != null) {
						groupAdapter.notifyDataSetChanged();
					}
					playChannel(channel);
				}
			};
			pinDialog.create().show();

		} else {
			// Message 80 carries channel id, stream address, title, type TV and focus CHANNEL in a
			// Bundle whose keys come from StringDecoder.
			Message msg = new Message();
			msg.what = 80;
			Bundle data = new Bundle();
			data.putInt(StringDecoder.decode(""), channel.getChid());
			data.putString(StringDecoder.decode(""), channel
					.getSources().get(0).getAddress());

			// When the channel has a positive sid, the title is the sid, a decoded separator, then
			// the name; otherwise it is just the name.
			if (channel.getSid() > 0) {

				data.putString(StringDecoder.decode(""), channel.getSid() + StringDecoder.decode("") + channel.getName().getInit());
			} else {
				data.putString(StringDecoder.decode(""), channel
						.getName().getInit());
			}

			data.putString(StringDecoder.decode(""), "");
			data.putString(StringDecoder.decode(""), "");
			data.putString(StringDecoder.decode(""), ChannelType.TV.name());
			data.putString(StringDecoder.decode(""), FocusArea.CHANNEL.name());
			msg.setData(data);
			Spark.playerHandler.sendMessage(msg);
			// Playback hides the whole menu overlay.
			if (Spark.menuOverlay != null) {
				Spark.menuOverlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null or empty list hides both the channel and guide panels, and moves logical focus back
	 * to the groups if it was on either. A locked restricted group with a positive id is hidden
	 * the same way, with a capped hint. Otherwise a new adapter and listeners are installed, and
	 * message 3 is posted for the first channel so the guide matches the list.
	 */
	public final void showChannels(final List<ChannelBean> chList, final int groupId) {

		if (channelListView == null) {
			return;
		}
		if (chList == null || chList.isEmpty()) {

			if (channelListView.hasFocus() || epgListView.hasFocus())
				focusedPanel = FocusArea.GROUP;
			channelListView.setVisibility(View.GONE);
			epgListView.setVisibility(View.GONE);
			return;
		}
		if (!Spark.unlocked && groupId > 0
				&& groupsById.get(groupId).restrictedAccess) {

			if (channelListView.hasFocus() || epgListView.hasFocus())
				focusedPanel = FocusArea.GROUP;
			channelListView.setVisibility(View.GONE);
			epgListView.setVisibility(View.GONE);
			if (restrictedWarnCount < Config.maxRestrictedHints) {
				restrictedWarnCount++;
				Spark.showHint(R.string.Click_Restricted_Group);
			}
			Log.i(LOG_TAG, StringDecoder.decode(""));
			return;

		}
		try {

			channelAdapter = new ChannelAdapter(groupId, chList, getContext(), channelListView);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A null adapter means no list could be built at all; the panels keep their current
		// visibility.
		if (channelAdapter == null) {
			Log.i(LOG_TAG,
					StringDecoder.decode(""));
			return;
		}
		channelListView.setAdapter(channelAdapter);
		if (channelListView.getVisibility() == View.GONE)
			channelListView.setVisibility(View.VISIBLE);
		// Each selection cancels any queued guide load, so fast scrolling builds only the last
		// channel's guide. The guide comes from the epgSameAs channel when that id exists in
		// ChannelData.channelsById.
		channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				if (view != null) {
					selectedChannelView = view;
					mainHandler.removeMessages(3);
					channelSelectionPending = true;
					ChannelBean channel = (ChannelBean) view.getTag();
					if (channel == null)
						return;
					int channelId = channel.getChid();
					if (channel.getEpgSameAs() > 0
							&& ChannelData.channelsById
									.get(channel.getEpgSameAs()) != null) {
						channelId = channel.getEpgSameAs();
					}

					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = channelId;
					mainHandler.sendMessage(msg);

					// After a group change, the automatic first-channel selection is left
					// unhighlighted and the flag is consumed; later selections are highlighted.
					if (!skipChannelFocus) {
						view.setBackgroundResource(R.drawable.channel_focus_bg);
					} else {
						skipChannelFocus = false;
						view.clearFocus();
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// Long-press toggles the channel's favorite state. The chid is stored as a string in
		// ChannelData.favorites, persisted through AppPrefs.saveStrings, and the groups are
		// rebuilt. A channel without a usable first source returns false, leaving the event
		// unconsumed.
		channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					final View arg1, final int position, long arg3) {

				channelListView.requestFocusFromTouch();
				channelListView.setSelection(position);
				Log.i(StringDecoder.decode(""),
						"" + position);
				ChannelBean channel = (ChannelBean) arg1.getTag();
				if (channel == null)
					return true;
				if (channel.getSources() == null
						|| channel.getSources().size() == 0
						|| channel.getSources().get(0).getAddress() == null)
					return false;
				channelAdapter.notifyDataSetChanged();
				if (epgAdapter != null) {
					EpgAdapter.activeTime = "";
					epgAdapter.notifyDataSetChanged();
				}
				int cid = channel.getChid();
				boolean fav = ChannelData.favorites
						.contains("" + cid);
				if (fav) {
					CustomToast
							.makeText(getContext(),
									channel.getName().getInit()
											+ " "
											+ LiveMenuFragment.this.getContext()
													.getString(R.string.remove_fav),
									Toast.LENGTH_SHORT).toast.show();
					ChannelData.favorites.remove("" + cid);
					AppPrefs.saveStrings(StringDecoder.decode(""),
							ChannelData.favorites);
					ChannelData.rebuildGroups();
					// When removing a favorite while viewing the favorites group, the list is
					// replaced with the rebuilt group's channels. If that list is null, message
					// 111 is sent to the player handler.
					if (groupId == -5) {
						List<ChannelBean> chList = ChannelData.groups
								.get(-5).channels;
						if (chList != null) {
							channelAdapter.channels = chList;
							channelAdapter.notifyDataSetChanged();
						} else
							Spark.playerHandler.sendEmptyMessage(111);
					} else {
						channelAdapter.notifyDataSetChanged();
					}

				} else {

					CustomToast
							.makeText(getContext(),
									channel.getName().getInit()
											+ " "
											+ LiveMenuFragment.this.getContext()
													.getString(R.string.favorited),
									Toast.LENGTH_SHORT).toast.show();
					ChannelData.favorites.add("" + cid);
					AppPrefs.saveStrings(StringDecoder.decode(""),
							ChannelData.favorites);
					ChannelData.rebuildGroups();
					// Adding a favorite can create or change groups, so the group adapter gets the
					// rebuilt map.
					groupsById = ChannelData.groups;
					if (groupsById != null && groupsById.size() > 0) {
						groupAdapter.groups = groupsById;
						Log.i(StringDecoder.decode(""),
								StringDecoder.decode(""));
						groupAdapter.notifyDataSetChanged();
					}

				}

				return true;
			}
		});
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int position, long id) {

				channelListView.requestFocusFromTouch();
				channelListView.setSelection(position);
				Log.i(StringDecoder.decode(""),
						"" + position
								+ "" + epgOnly);
				ChannelBean channel = (ChannelBean) arg1.getTag();
				// Unlike the selection listener, this uses getEpgSameAs without checking
				// ChannelData.channelsById.
				if (epgOnly && lastPlayedChannelId != channel.getChid()) {
					lastPlayedChannelId = channel.getChid();
					int channelId = channel.getEpgSameAs() > 0 ? channel
							.getEpgSameAs() : channel.getChid();
					Log.i(LOG_TAG, StringDecoder.decode("") + channelId);
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = channelId;
					mainHandler.sendMessage(msg);

				} else if (channel != null) {
					if (channel.getSources() == null
							|| channel.getSources().size() == 0
							|| channel.getSources().get(0).getAddress() == null)
						return;

					// ChannelAdapter.playingChid is static, so the notifyDataSetChanged below can
					// mark the playing row.
					ChannelAdapter.playingChid = channel.getChid();

					if (epgAdapter != null) {
						EpgAdapter.activeTime = "";
						epgAdapter.notifyDataSetChanged();
					}

					String url = channel.getSources().get(0).getAddress();
					// An empty address is rejected as well as a null one, so nothing is sent to
					// the player.
					if (url == null || url.equals(""))
						return;
					playChannel(channel);
					focusedPanel = FocusArea.CHANNEL;
					selectedChannelView = arg1;
				}
				epgOnly = false;
				channelAdapter.notifyDataSetChanged();
				arg1.setBackgroundResource(R.drawable.channel_focus_bg);
			}
		});

		// chList is non-empty here because the empty case returned earlier. The epgSameAs redirect
		// matches the one in the selection listener.
		ChannelBean firstChannel = chList.get(0);
		int startChid = firstChannel.getChid();
		if (firstChannel.getEpgSameAs() > 0
				&& ChannelData.channelsById
						.get(firstChannel.getEpgSameAs()) != null) {
			startChid = firstChannel.getEpgSameAs();
		}
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = startChid;
		mainHandler.sendMessage(msg);
	}

	// Builds a string from characters of IOUtils.UA picked by index
	public static String assembleString() {
		// Appends table characters in the order of indices, so the result has indices.length
		// characters. Every index must be below the table's length, or charAt throws
		// StringIndexOutOfBoundsException.
		int[] indices = {};
		String table = IOUtils.UA;
		int length = indices.length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(table.charAt(indices[i]));
		}
		return builder.toString();
	}
}
