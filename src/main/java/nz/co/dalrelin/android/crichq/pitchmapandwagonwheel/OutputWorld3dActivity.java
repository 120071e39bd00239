/*
 * Base activity that filters the lines the 3D renderer draws. A popup dialog picks batting or
 * bowling, innings, team and players, and toggle buttons pick run values. Each change updates the
 * filter state fields and then calls refreshFilter, which packs them into a
 * World3dBase.Line3DFilter and hands it to the renderer. Player data arrives through
 * setFilterForPlayer as tables indexed by innings slot and bat/bowl ordinal.
 * getEstimatedFilterInningNumber picks the slot that matches the current choices, and
 * refreshFilterNames reloads the checked player list from that slot.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.util.ScrollWheelControl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OutputWorld3dActivity extends BaseWorld3dActivity {

	/**
	 * Static, so every instance of every subclass shares this one lock. It guards creating the
	 * adapter and swapping the filterIDs/filterNames tables.
	 */
	private static final Object filterLock = new Object();

	private @NotNull BatBowlFilterState batBowlFilterState = BatBowlFilterState.BAT;
	private @NotNull InningsFilterState inningsFilterState = InningsFilterState.INNINGS_ONE;
	private @Nullable TeamFilterState teamFilterState = TeamFilterState.TEAM_ONE;
	/**
	 * Indexed [innings slot][bat/bowl ordinal]. The slot is the value from
	 * getEstimatedFilterInningNumber and the second index is BatBowlFilterState.ordinal(). Stays
	 * null until setFilterForPlayer is called.
	 */
	private @Nullable List<String>[][] filterNames = null;
	/**
	 * Parallel to filterNames, with the ids in the same order as the names. The click handler
	 * treats row 0 as the select-all row and checks player rows from index 1 on.
	 */
	private @Nullable List<Long>[][] filterIDs = null;
	/**
	 * Run values chosen with the toggle buttons. It is empty while the All button is on.
	 */
	private final @NotNull ArrayList<Integer> numbersToFilter = new ArrayList<Integer>(6);
	private @Nullable
    AlertDialog filterAlert = null;

	private final @NotNull ArrayList<String> playerNames = new ArrayList<String>();
	private @Nullable
    ArrayAdapter<String> nameAdapter = null;
	/**
	 * Ids of the checked players. It is rebuilt from scratch on every list change and passed into
	 * each new renderer filter.
	 */
	private final @NotNull List<Long> selectedPlayers = new ArrayList<Long>();

	private @Nullable
    ListView listPlayers = null;

	/**
	 * Read once, from the engine singleton, when the activity is constructed. Later team checks
	 * compare against these references, and either one may be null.
	 */
	private MatchTeam homeTeam = CricEngine.getInstance().getHomeTeam().getMatchTeam();
	private MatchTeam awayTeam = CricEngine.getInstance().getAwayTeam().getMatchTeam();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init the list adapter
		synchronized (filterLock) {
			// The adapter is backed by playerNames, so refreshFilterNames edits that list in place
			// and then notifies the adapter.
			nameAdapter = new ArrayAdapter<String>(this, R.layout.wagon_wheel_simple_list_item_checked, playerNames);
		}

		CricEngine cricEngine = CricEngine.getInstance();

		// Create the filter alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		View dialogLayout = inflater.inflate(R.layout.filter_popup, (ViewGroup) this
				.getCurrentFocus());
		builder.setView(dialogLayout);

		// Set up listeners to get callbacks from the different Buttons and
		// OnClicks

		// Bat/Bowl filter switcher
		final ScrollWheelControl swcBatBowl = (ScrollWheelControl) dialogLayout.findViewById(R.id.swcBatBowl);
		swcBatBowl.addTextItems(Arrays.asList(getString(R.string.text_batting),
				getString(R.string.text_bowling)));
		swcBatBowl.setOnItemListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Position 0 is the batting item added above; any other position means bowling.
				if (position == 0) {
					batBowlFilterState = BatBowlFilterState.BAT;
				} else {
					batBowlFilterState = BatBowlFilterState.BOWL;
				}
				// Names are reloaded first so that selectedPlayers already holds the new slot's
				// ids when refreshFilter builds the filter from them.
				refreshFilterNames();
				refreshFilter();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				// Do nothing
			}
		}); 

		// Set innings filter
        final ScrollWheelControl swcInnings = (ScrollWheelControl) dialogLayout.findViewById(R.id.swcInnings);
        // The innings wheel appears only when getLastActiveInningsIndex() > 1, meaning an innings
        // at index 2 or later exists for the INNINGS_TWO search range to reach.
        if (cricEngine.hasFirstInningsStarted() && cricEngine.getLastActiveInningsIndex() > 1) {
            swcInnings.addTextItems(Arrays.asList(getString(R.string.text_innings_one),
                    getString(R.string.text_innings_two)));
            swcInnings.setOnItemListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (position == 0) {
                        inningsFilterState = InningsFilterState.INNINGS_ONE;
                    } else {
                        inningsFilterState = InningsFilterState.INNINGS_TWO;
                    }
                    refreshFilterNames();
                    refreshFilter();
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                    // Do nothing
                }
            });

            // Set initial visual state to 2nd innings. Default state 1st innings.
            inningsFilterState = InningsFilterState.INNINGS_TWO;
            swcInnings.setSelection(1);
        } else {
            swcInnings.setVisibility(View.GONE);
        }

		// Home/Away team filter
        final ScrollWheelControl swcTeam = (ScrollWheelControl) dialogLayout.findViewById(R.id.swcTeam);
        if (cricEngine.hasFirstInningsStarted() && homeTeam != null && awayTeam != null) {
                // The wheel lists the home team first and then the away team, matching the
                // listener's mapping of position 0 to TEAM_ONE.
                swcTeam.addTextItems(Arrays.asList(homeTeam.getName(), awayTeam.getName()));
                swcTeam.setOnItemListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        if (position == 0) {
                            teamFilterState = TeamFilterState.TEAM_ONE;
                        } else {
                            teamFilterState = TeamFilterState.TEAM_TWO;
                        }
                        refreshFilterNames();
                        refreshFilter();
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                        // Do nothing
                    }
                });

                // Preselects the team batting in the latest innings. pos indexes
                // TeamFilterState.values() directly, so the enum order has to match the wheel
                // order.
                final int pos = getCurrentBattingTeamPosition();

                if (pos != -1) {
                    teamFilterState = TeamFilterState.values()[pos];

                    swcTeam.setSelection(pos);
                }
        } else {
            swcTeam.setVisibility(View.GONE);
        }

		// Do the player filter list
        listPlayers = (ListView) dialogLayout.findViewById(R.id.listPlayers);
        listPlayers.setAdapter(nameAdapter);
        // Multiple choice lets each player row keep its own checked state.
        listPlayers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Scans rows 1 to ids.size()-1, skipping the select-all row 0. With selectedArray null
            // it only reports whether all rows are checked and stops at the first unchecked row.
            // Otherwise it also collects the checked rows' ids. With one id or none, it returns
            // true.
            private boolean isAllPlayersSelected(@NotNull List<Long> ids, final @Nullable ArrayList<Long> selectedArray) {
                boolean allSelected = true;

                for (int index = 1; index < ids.size(); index++) {
                    if (listPlayers.isItemChecked(index)) {
                        if (selectedArray != null) {
                            selectedArray.add(ids.get(index));
                        }
                    } else {
                        allSelected = false;
                        // Skip out if not wanting to build a selected list
                        if (selectedArray == null) {
                            break;
                        }
                    }
                }

                return allSelected;
            }

            @Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // -1 means no innings slot matches the current filters, so there are no ids to map
                // the rows to.
                final int innNum = getEstimatedFilterInningNumber();

                if (innNum == -1) {
					selectedPlayers.clear();
				} else {
                    final int innPart = batBowlFilterState.ordinal();
                    final List<Long> ids = filterIDs[innNum][innPart];

					// Tapping row 0 checks every player row if any of them is unchecked, and
					// unchecks them all otherwise. Row 0 itself stays checked.
					if (position == 0) {
                        final boolean allCheck = !isAllPlayersSelected(ids, null);


						listPlayers.setItemChecked(0, true);
						for (int index = 1; index < ids.size(); index++) {
							listPlayers.setItemChecked(index, allCheck);
						}

						selectedPlayers.clear();
						selectedPlayers.addAll(ids);

					} else {
						// Any other row rebuilds the selection from the checked player rows, then
						// checks row 0 only when all of them are checked.
						final ArrayList<Long> selectedTemp = new ArrayList<Long>();
                        final boolean allSelected = isAllPlayersSelected(ids, selectedTemp);

						selectedPlayers.clear();
						selectedPlayers.addAll(selectedTemp);
						listPlayers.setItemChecked(0, allSelected);
					}

					refreshFilter();
				}
			}
		});

		filterAlert = builder.create();
	}

	/**
	 * Reloads playerNames and selectedPlayers for the slot that getEstimatedFilterInningNumber
	 * picks, and checks every row. When no slot matches, both lists are emptied. When a slot is
	 * found, filterIDs and filterNames must already be set.
	 */
	private void refreshFilterNames() {
        final int innNum = getEstimatedFilterInningNumber();

        playerNames.clear();

        if (innNum >= 0) {
            final int innPart = batBowlFilterState.ordinal();
            final List<Long> ids = filterIDs[innNum][innPart];
            // Prepare the filter lists
            playerNames.addAll(filterNames[innNum][innPart]);
            // The previous ids are cleared first, so only the new ones stay in selectedPlayers.
            selectedPlayers.clear();
            selectedPlayers.addAll(ids);
            selectAllPlayers(ids.size());
        } else {
            selectedPlayers.clear();
        }
        // The redraw is posted via runOnUiThread so notifyDataSetChanged runs on the UI thread
        // whichever thread called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nameAdapter != null) {
                    nameAdapter.notifyDataSetChanged();
                }
            }
        });
	}

	/**
	 * Installs the new name and id tables under filterLock. It then rebuilds the player list and
	 * the renderer filter from the dialog's current state.
	 */
	public void setFilterForPlayer(final List<Long>[][] ids, final List<String>[][] setNames) {
		synchronized (filterLock) {
			filterIDs = ids;
			filterNames = setNames;
			refreshFilterNames();
			refreshFilter();
		}
	}

	@Override
	public void playerFilterClick(final View v) {
		// The dialog opens only after player tables have been supplied.
		if (filterIDs != null) {
			filterAlert.show();
		}
	}

	/**
	 * Click handler for the run toggles: dot, 1, 2, 3, 4, 6 and All. Pressing All unchecks the
	 * others and leaves numbersToFilter empty. Any other button rebuilds the list from the checked
	 * toggles; for example, Dot and Four checked gives [0, 4]. All is checked again once no other
	 * toggle is checked.
	 */
	public void filterClick(final @NotNull View v) {
		final int btnID = v.getId();
		final ToggleButton tbtnDot = (ToggleButton) findViewById(R.id.tbtnDot);
		final ToggleButton tbtnOne = (ToggleButton) findViewById(R.id.tbtnOne);
		final ToggleButton tbtnTwo = (ToggleButton) findViewById(R.id.tbtnTwo);
		final ToggleButton tbtnThree = (ToggleButton) findViewById(R.id.tbtnThree);
		final ToggleButton tbtnFour = (ToggleButton) findViewById(R.id.tbtnFour);
		final ToggleButton tbtnSix = (ToggleButton) findViewById(R.id.tbtnSix);
		final ToggleButton tbtnAll = (ToggleButton) findViewById(R.id.tbtnAll);

		numbersToFilter.clear();
		// Either select all or selected ones
		if (btnID == R.id.tbtnAll) {
			tbtnDot.setChecked(false);
			tbtnOne.setChecked(false);
			tbtnTwo.setChecked(false);
			tbtnThree.setChecked(false);
			tbtnFour.setChecked(false);
			tbtnSix.setChecked(false);
			tbtnAll.setChecked(true);
		} else {
			// Add selected numbers
			if (tbtnDot.isChecked()) {
				numbersToFilter.add(0);
			}
			if (tbtnOne.isChecked()) {
				numbersToFilter.add(1);
			}
			if (tbtnTwo.isChecked()) {
				numbersToFilter.add(2);
			}
			if (tbtnThree.isChecked()) {
				numbersToFilter.add(3);
			}
			if (tbtnFour.isChecked()) {
				numbersToFilter.add(4);
			}
			if (tbtnSix.isChecked()) {
				numbersToFilter.add(6);
			}

            final int filterSize = numbersToFilter.size();
			tbtnAll.setChecked(filterSize != 0 ? false : true);
		}

		refreshFilter();
	}

	/**
	 * Builds a new filter object from the current state on every call. The team id is null before
	 * the first innings or when either team is missing. Otherwise TEAM_ONE maps to the home team's
	 * engine id and any other state maps to the away team's.
	 */
	protected void refreshFilter() {
        final Integer[] temp_to_filter =
				numbersToFilter.toArray(new Integer[numbersToFilter.size()]);
        final Long teamId;
		if (CricEngine.getInstance().hasFirstInningsStarted()) {
			if (homeTeam != null && awayTeam != null) {
				if (teamFilterState == TeamFilterState.TEAM_ONE) {
					teamId = (long) homeTeam.getEngineId();
				} else {
					teamId = (long) awayTeam.getEngineId();
				}
			} else {
				teamId = null;
			}
		} else {
			teamId = null;
		}

		final World3dBase.Line3DFilter filter = new World3dBase.Line3DFilter(temp_to_filter, batBowlFilterState,
				selectedPlayers, inningsFilterState, teamId);
        renderer.setFilter(filter);
	}

	/**
	 * Maps the innings, team and bat/bowl choice to an innings index. INNINGS_ONE searches indices
	 * 0 to min(2, inningsSize)-1 and INNINGS_TWO searches 2 to inningsSize-1. It returns the first
	 * index whose batting or bowling team is the chosen team, or -1 if none is. Example: innings 0
	 * to 3 active, home batting at 0 and 2, with BAT, TEAM_ONE and INNINGS_TWO, gives i = 2, 3 and
	 * a result of 2. Before the first innings it returns 0.
	 */
	private int getEstimatedFilterInningNumber() {
		final CricEngine cricEngine = CricEngine.getInstance();

		final int result;
		if (!cricEngine.hasFirstInningsStarted()) {
			result = 0;
		} else {
            final int inningsSize = cricEngine.getLastActiveInningsIndex() + 1;
            final int max;
            final int min;

			if (inningsFilterState == InningsFilterState.INNINGS_ONE) {
				min = 0;
				if (2 > inningsSize) {
					max = inningsSize;
				} else {
					max = 2;
				}
			} else {
				max = inningsSize;
				min = 2;
			}

            final int homeTeamEngineId = homeTeam.getEngineId();
            final int awayTeamEngineId = awayTeam.getEngineId();

			int i;
			// Labelled block: break result_loop exits with i at the matching index, while
			// finishing the loop falls through to i = -1.
			result_loop: {
				for (i = min; i < max; i++) {
                    // A null teamFilterState makes both flags false, so no index matches.
                    final boolean isFilteringTeamOne = teamFilterState == TeamFilterState.TEAM_ONE;
                    final boolean isFilteringTeamTwo = teamFilterState == TeamFilterState.TEAM_TWO;

					if (batBowlFilterState == BatBowlFilterState.BAT) {
                        final int battingTeamEngineId = cricEngine.getBattingTeamByInningsIndex(i).getEngineId();
						if (isFilteringTeamOne && battingTeamEngineId == homeTeamEngineId ||
                                isFilteringTeamTwo && battingTeamEngineId == awayTeamEngineId) {
							break result_loop;
						}
					} else {
                        final int bowlingTeamEngineId = cricEngine.getBowlingTeamByInningsIndex(
                                i).getEngineId();
						if (isFilteringTeamOne && bowlingTeamEngineId == homeTeamEngineId ||
                                isFilteringTeamTwo && bowlingTeamEngineId == awayTeamEngineId) {
							break result_loop;
						}
					}
				}
				i = -1;
			}

			result = i;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on both pause and stop so the popup is not left showing once the activity
		// leaves the foreground.
		if (filterAlert != null) {
			filterAlert.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (filterAlert != null) {
			filterAlert.dismiss();
		}
	}

	/**
	 * Checks rows 0 to length-1, the select-all row and every player row. Does nothing before
	 * listPlayers exists.
	 */
	private void selectAllPlayers(final int length) {
		if (listPlayers != null) {
			for (int i = 0; i < length; i++) {
				listPlayers.setItemChecked(i, true);
			}
		}
	}


    /**
     * Returns the wheel position of the team batting in the latest innings: 1 if it is the away
     * MatchTeam, compared by reference, otherwise 0, and -1 before the first innings.
     */
    private int getCurrentBattingTeamPosition() {
        final int result;
        final CricEngine cricEngine = CricEngine.getInstance();

        if (!cricEngine.hasFirstInningsStarted()) {
            result = -1;
        } else {
            if (cricEngine.getBattingTeamByInningsIndex(
                    cricEngine.getLastActiveInningsIndex()).getMatchTeam() == awayTeam) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }
}
