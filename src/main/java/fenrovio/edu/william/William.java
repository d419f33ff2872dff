/*
 * Runs a game activity that opens on a loading screen and then switches between a main menu and
 * ten scenario screens. While the activity is resumed, it listens for the broadcast actions
 * "SHOW_SETUP" and "SHOW_SETTINGS", and each one opens a modal dialog. The first dialog edits the
 * device music volume and the sound flag in Settings, and it can play a preview asset. The second
 * edits the shared SessionParams singleton, which holds the chosen arithmetic operations and the
 * upper number bound. That dialog backs the singleton up before showing, restores it on cancel,
 * and on every change calls setButtonStatusSettingsDialog to re-derive which buttons are enabled
 * and to refresh four sample exercises.
 */
package fenrovio.edu.william;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

public class William extends AndroidGame {
    /**
     * Replaced by a new instance on every onResume; onPause unregisters the instance stored here.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public Screen getStartScreen() {
        // The framework shows this screen first, with this activity passed in as its game.
        return new LoadingScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        // Only these two actions reach the receiver; a new filter and receiver are built on each
        // resume.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SHOW_SETUP");
        intentFilter.addAction("SHOW_SETTINGS");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getAction();
                // Any other action is ignored. The receiver is registered without a handler, so
                // onReceive runs on the main thread and can build dialogs directly.
                if (msg.equals("SHOW_SETUP")) { showSetupDialog(); } else {
                    if (msg.equals("SHOW_SETTINGS")) { showSettingsDialog(); }
                }
            }
        };
        // Paired with the unregister in onPause, so the dialogs can only be triggered between
        // onResume and onPause.
        getContext().registerReceiver(mReceiver, intentFilter );
    }

    public void onPause() {
        super.onPause();
        // Stops receiving both actions until the next onResume registers a new receiver.
        unregisterReceiver(mReceiver);

    }

    @Override
    public void onBackPressed() {
        // Cuts off any sound still playing before the screen changes or the quit dialog opens.
        SoundManager.stopLastSound();
        // Reapplies the low-profile flag on every back press, which dims the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // The current screen's name field decides the outcome: from the main menu, back asks
        // whether to quit; from any other screen, it returns to the main menu instead of leaving
        // the activity.
        if (getCurrentScreen().name.equals("MainMenu")) {
            // The task does nothing in the background, so it only serves to run onPostExecute,
            // where the quit dialog is built, on the UI thread.
            new ShowLeaveProgramTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setScreen(new MainMenuScreen(this));
        }
    }

    @Override
    public void activateScenario(int scenarioNr) {
        // Maps zero-based scenario numbers to screens, so 0 opens Scen1Screen and 9 opens
        // Scen10Screen; any number outside 0..9 leaves the current screen as it is.
        switch(scenarioNr) {
            case 0:
                setScreen(new Scen1Screen(this));
                break;
            case 1:
                setScreen(new Scen2Screen(this));
                break;
            case 2:
                setScreen(new Scen3Screen(this));
                break;
            case 3:
                setScreen(new Scen4Screen(this));
                break;
            case 4:
                setScreen(new Scen5Screen(this));
                break;
            case 5:
                setScreen(new Scen6Screen(this));
                break;
            case 6:
                setScreen(new Scen7Screen(this));
                break;
            case 7:
                setScreen(new Scen8Screen(this));
                break;
            case 8:
                setScreen(new Scen9Screen(this));
                break;
            case 9:
                setScreen(new Scen10Screen(this));
                break;
        }
    }

    /**
     * Builds a fresh main menu screen on each call rather than reusing an earlier one.
     */
    @Override
    public void activateMainScreen() { setScreen(new MainMenuScreen(this)); }

    /**
     * Builds the sound dialog from the settings_screen layout. Seekbar moves change the device
     * music stream immediately, so cancel has to undo them from the volume read on entry.
     * Settings.soundEnabled is written when play or OK is pressed.
     */
    private void showSetupDialog() {
        final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Snapshot of the volume taken before any seekbar change; the cancel button writes it
        // back.
        final int oldMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.settings_screen, null);

        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        final Button buttonPlay = (Button) view.findViewById(R.id.button);
        final Button privacyButton = (Button) view.findViewById(R.id.privacyButton);

        // Switches sound on or off; it also controls whether the seekbar and the play button are
        // enabled.
        final Switch soundSwitch = (Switch) view.findViewById(R.id.witch);

        // Set up volume seekbar
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The seekbar runs from 0 to the stream maximum, so each progress step is one volume step.
        // For example, with a maximum of 15 and a current volume of 7, the thumb starts just below
        // the middle.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        // Set before the listener is attached, so placing the thumb at its initial position does
        // not write the volume back.
        seekBar.setProgress(currentVolume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the volume on every progress change, including changes not made by the
                // user. Flags 0 means no system volume panel appears.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Set up Play button
        buttonPlay.setOnClickListener(
            new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the switch state into Settings before the preview plays. Cancel does
                    // not restore this value, so it stays changed in memory even if the dialog is
                    // cancelled.
                    Settings.soundEnabled = soundSwitch.isChecked();
                    // Stops and then plays, so each press restarts the preview asset.
                    MusicManager.stop(Assets.testActionsMusic);
                    MusicManager.play(Assets.testActionsMusic);
                }
            }
        );

        // Set up privacy button
        privacyButton.setOnClickListener(
            new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the OpenGdpr activity on top of this one; the dialog itself is not
                    // dismissed here.
                    Intent intent = new Intent(William.this, OpenGdpr.class);
                    startActivity(intent);
                }
            }
        );
        // Set up switch
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flipping the switch either way stops the preview. Play and the seekbar are
                // enabled only while the switch is on.
                MusicManager.stop(Assets.testActionsMusic);
                buttonPlay.setEnabled(isChecked);
                seekBar.setEnabled(isChecked);
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK stops the preview, stores the switch state and saves Settings through the
                // game's file IO, then asks the current screen to redraw.
                MusicManager.stop(Assets.testActionsMusic);
                Settings.soundEnabled = soundSwitch.isChecked();
                Settings.save(getFileIO());
                getCurrentScreen().invalidateScreen();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MusicManager.stop(Assets.testActionsMusic);
                // Cancel restores the music volume read when the dialog opened; Settings is not
                // saved on this path.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldMusicVolume, 0);
                getCurrentScreen().invalidateScreen();
            }
        });

        // The listeners are already attached at this point, so if this call changes the switch,
        // its listener fires, stops the preview and sets the same enabled states as the next two
        // lines.
        soundSwitch.setChecked(Settings.soundEnabled);
        seekBar.setEnabled(Settings.soundEnabled);
        buttonPlay.setEnabled(Settings.soundEnabled);

        builder.setView(view);
        // Not cancelable, so back or an outside tap cannot close it; it can only be closed through
        // OK or cancel.
        builder.setCancelable(false);
        builder.show();
    }

    // Geef het settings dialog tevoorschijn
    private void showSettingsDialog() {
        // Laad de layout...
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Inflates setup_screen. All state lives in the SessionParams singleton, and the widgets
        // only mirror it. The method wires the handlers first, loads the current state into the
        // widgets, backs up SessionParams, refreshes button status and then shows the dialog.
        final View view = inflater.inflate(R.layout.setup_screen, null);

        final ToggleButton additionNoBridgeButton = (ToggleButton) view.findViewById(R.id.additionNoBridgeButton);
        final ToggleButton additionBridgeButton = (ToggleButton) view.findViewById(R.id.additionBridgeButton);
        final ToggleButton subtractionNoBridgeButton = (ToggleButton) view.findViewById(R.id.subtractionNoBridgeButton);
        final ToggleButton subtractionBridgeButton = (ToggleButton) view.findViewById(R.id.subtractionBridgeButton);
        final ToggleButton multiplayingButton = (ToggleButton) view.findViewById(R.id.multiplayingButton);
        final ToggleButton multiplayingNoBridgeButton = (ToggleButton) view.findViewById(R.id.multiplayingNoBridgeButton);
        final ToggleButton multiplayingBridgeButton = (ToggleButton) view.findViewById(R.id.multiplayingBridgeButton);
        final ToggleButton divisionButton = (ToggleButton) view.findViewById(R.id.divisionButton);
        final ToggleButton divisionNoBridgeButton = (ToggleButton) view.findViewById(R.id.divisionNoBridgeButton);
        final ToggleButton divisionBridgeButton = (ToggleButton) view.findViewById(R.id.divisionBridgeButton);
        final ToggleButton useDecimalsButton = (ToggleButton) view.findViewById(R.id.useDecimalsButton);
        final ImageButton topLevelUpButton = (ImageButton) view.findViewById(R.id.topLevelUpButton);
        final ImageButton topLevelDownButton = (ImageButton) view.findViewById(R.id.topLevelDownButton);
        final ImageButton exampleButton = (ImageButton) view.findViewById(R.id.exampleButton);
        final TextView topLevelDisplay = (TextView) view.findViewById(R.id.topLevelDisplay);

        // All ten operation toggles share one handler shape built by createOptionOnclickListener;
        // they differ only in the button and the operation passed in.
        additionNoBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, additionNoBridgeButton, SessionParams.Operation.opeAdditionNoBridge));
        additionBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, additionBridgeButton, SessionParams.Operation.opeAdditionBridge));
        subtractionNoBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, subtractionNoBridgeButton, SessionParams.Operation.opeSubtractionNoBridge));
        subtractionBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, subtractionBridgeButton, SessionParams.Operation.opeSubtractionBridge));
        multiplayingButton.setOnClickListener(
            createOptionOnclickListener(view, multiplayingButton, SessionParams.Operation.opeMultiplaying));
        multiplayingNoBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, multiplayingNoBridgeButton, SessionParams.Operation.opeMultiplayingNoBridge));
        multiplayingBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, multiplayingBridgeButton, SessionParams.Operation.opeMultiplayingBridge));
        divisionButton.setOnClickListener(
            createOptionOnclickListener(view, divisionButton, SessionParams.Operation.opeDivision));
        divisionNoBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, divisionNoBridgeButton, SessionParams.Operation.opeDivisionNoBridge));
        divisionBridgeButton.setOnClickListener(
            createOptionOnclickListener(view, divisionBridgeButton, SessionParams.Operation.opeDivisionBridge));

        useDecimalsButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // This option is not an operation, so it changes no other button and skips the
                    // status refresh.
                    SessionParams.getInstance().setScen8UseNegAndDecimals(useDecimalsButton.isChecked());
                }
            }
        );

        topLevelUpButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The step is 1 below 10 and 10 from 10 up, with a cap of 100. For example, 8
                    // goes to 9, 9 to 10, 10 to 20, and 95 goes to 105 and is then clamped to 100.
                    int incrVal = 10;
                    if ( SessionParams.getInstance().getTopLevel() < 10) { incrVal = 1; }
                    SessionParams.getInstance().setTopLevel(SessionParams.getInstance().getTopLevel() + incrVal);
                    if (SessionParams.getInstance().getTopLevel() > 100) { SessionParams.getInstance().setTopLevel(100); }
                    // The refresh can raise the bound to 40 and disable operation buttons, so the
                    // display is written after it rather than before.
                    setButtonStatusSettingsDialog(view);
                    topLevelDisplay.setText(String.valueOf(SessionParams.getInstance().getTopLevel()));
                }
            }
        );
        topLevelDownButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the up step with a floor of 5. For example, 20 goes to 10, 10 goes
                    // to 0 and is clamped to 5, and 9 goes to 8. Higher floors for other
                    // operations come only from the down button's enabled state, which the refresh
                    // sets.
                    int decrVal = 10;
                    if ( SessionParams.getInstance().getTopLevel() < 10) { decrVal = 1; }
                    SessionParams.getInstance().setTopLevel(SessionParams.getInstance().getTopLevel() - decrVal);
                    if (SessionParams.getInstance().getTopLevel() < 5) { SessionParams.getInstance().setTopLevel(5); }
                    setButtonStatusSettingsDialog(view);
                    topLevelDisplay.setText(String.valueOf(SessionParams.getInstance().getTopLevel()));
                }
            }
        );
        // Draws four new random samples without changing any setting.
        exampleButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) { updateGeneratedExample(view); }
            }
        );

        // Loads the widgets from SessionParams. Calling setChecked does not fire click listeners,
        // so loading changes no state.
        topLevelDisplay.setText(String.valueOf(SessionParams.getInstance().getTopLevel()));
        additionNoBridgeButton.setChecked( SessionParams.containsOperation( SessionParams.Operation.opeAdditionNoBridge) );
        additionBridgeButton.setChecked(SessionParams.containsOperation( SessionParams.Operation.opeAdditionBridge) );
        subtractionNoBridgeButton.setChecked(SessionParams.containsOperation( SessionParams.Operation.opeSubtractionNoBridge) );
        subtractionBridgeButton.setChecked( SessionParams.containsOperation( SessionParams.Operation.opeSubtractionBridge) );
        multiplayingButton.setChecked( SessionParams.containsOperation( SessionParams.Operation.opeMultiplaying) );
        multiplayingNoBridgeButton.setChecked( SessionParams.containsOperation( SessionParams.Operation.opeMultiplayingNoBridge) );
        multiplayingBridgeButton.setChecked(SessionParams.containsOperation( SessionParams.Operation.opeMultiplayingBridge) );
        divisionButton.setChecked(SessionParams.containsOperation( SessionParams.Operation.opeDivision) );
        divisionNoBridgeButton.setChecked( SessionParams.containsOperation( SessionParams.Operation.opeDivisionNoBridge) );
        divisionBridgeButton.setChecked( SessionParams.containsOperation( SessionParams.Operation.opeDivisionBridge) );

        useDecimalsButton.setChecked(SessionParams.getInstance().isScen8UseNegAndDecimals());

        // The snapshot is taken before any handler or the refresh below can run. The refresh can
        // already raise the bound, and cancel's restoreSettings undoes that as well.
        SessionParams.getInstance().backupSettings();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves only when at least one operation is chosen. Either way the in-memory edits
                // stay and the current screen redraws.
                if ( SessionParams.getInstance().GetOperationsCount() > 0) { SessionParams.save(getFileIO()); }
                getCurrentScreen().invalidateScreen();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Returns SessionParams to the snapshot taken just before the dialog was built.
                SessionParams.getInstance().restoreSettings();
                getCurrentScreen().invalidateScreen();
            }
        });

        // Runs once before showing, so enabled states, bound adjustments and sample texts all
        // match the loaded state.
        setButtonStatusSettingsDialog(view);
        builder.show();
    }
    // Helper methode voor het aanmaken en initialiseren van de klik-handlers bij het instellingenscherm
    private View.OnClickListener createOptionOnclickListener(final View view, final ToggleButton toggleButton, final SessionParams.Operation option) {
        // When onClick runs, the toggle has already flipped, so isChecked is the new state.
        // Checking adds the operation. Unchecking removes it only while more than one operation is
        // active, so the last one is never removed. For example, if only addition is active,
        // unchecking it leaves it stored, and the refresh then re-checks and disables that button
        // through setButtonState.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( toggleButton.isChecked() ) { SessionParams.addOperation(option); } else {
                    if ( SessionParams.getInstance().GetOperationsCount() > 1 ) { SessionParams.getInstance().removeOperation(option); }
                }
                setButtonStatusSettingsDialog(view);
            }
        };
    }

    // Settings instellen bepaald door bvb keuze bovengrens
    private void setButtonStatusSettingsDialog(View view) {
        // With none of the four addition or subtraction operations active, the bound must be at
        // least 40. A lower bound is raised to 40, and down is enabled only above 40.
        if ( !SessionParams.containsOperation( SessionParams.Operation.opeAdditionNoBridge)
          && !SessionParams.containsOperation( SessionParams.Operation.opeSubtractionNoBridge)
          && !SessionParams.containsOperation( SessionParams.Operation.opeAdditionBridge)
          && !SessionParams.containsOperation( SessionParams.Operation.opeSubtractionBridge) ) {
            if (SessionParams.getInstance().getTopLevel() < 40) { SessionParams.getInstance().setTopLevel(40); }
            view.findViewById(R.id.topLevelDownButton).setEnabled(SessionParams.getInstance().getTopLevel() > 40);
        }
        // The down-button checks run in order, and each later match overrides earlier ones. For
        // example, with addition without bridge plus multiplication at bound 40, down is first
        // enabled (40 > 5) and then disabled by the last check (40 > 40 is false).
        if ( SessionParams.containsOperation( SessionParams.Operation.opeAdditionNoBridge)
          || SessionParams.containsOperation( SessionParams.Operation.opeSubtractionNoBridge) ) {
            view.findViewById(R.id.topLevelDownButton).setEnabled(SessionParams.getInstance().getTopLevel() > 5);
        }
        if ( SessionParams.containsOperation( SessionParams.Operation.opeAdditionBridge)
                || SessionParams.containsOperation( SessionParams.Operation.opeSubtractionBridge) ) {
            view.findViewById(R.id.topLevelDownButton).setEnabled(SessionParams.getInstance().getTopLevel() > 20);
        }
        if ( SessionParams.containsOperation( SessionParams.Operation.opeMultiplaying)
                || SessionParams.containsOperation( SessionParams.Operation.opeMultiplayingBridge)
                || SessionParams.containsOperation( SessionParams.Operation.opeMultiplayingNoBridge)
                || SessionParams.containsOperation( SessionParams.Operation.opeDivision)
                || SessionParams.containsOperation( SessionParams.Operation.opeDivisionBridge)
                || SessionParams.containsOperation( SessionParams.Operation.opeDivisionNoBridge) ) {
            view.findViewById(R.id.topLevelDownButton).setEnabled(SessionParams.getInstance().getTopLevel() > 40);
        }

        // Up is disabled once the bound reaches the 100 cap.
        view.findViewById(R.id.topLevelUpButton).setEnabled(SessionParams.getInstance().getTopLevel() < 100);

        // Samples need at least one active operation to draw from.
        view.findViewById(R.id.exampleButton).setEnabled(SessionParams.getInstance().GetOperationsCount() > 0);

        // Each operation button's enabled state depends on the bound. Addition and subtraction
        // without bridge are enabled at any bound, the bridge variants above 10, and all
        // multiplication and division variants above 30. For example, at bound 20 only the four
        // addition and subtraction buttons can be used.
        for (SessionParams.Operation opera : SessionParams.Operation.values()) {
            switch (opera) {
                case opeAdditionNoBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.additionNoBridgeButton),       SessionParams.containsOperation( opera), true);
                    break;
                case opeAdditionBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.additionBridgeButton),         SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 10);
                    break;
                case  opeSubtractionNoBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.subtractionNoBridgeButton),    SessionParams.containsOperation( opera), true);
                    break;
                case opeSubtractionBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.subtractionBridgeButton),      SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 10);
                    break;
                case opeMultiplaying:
                    setButtonState((ToggleButton)view.findViewById(R.id.multiplayingButton),           SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 30);
                    break;
                case opeMultiplayingNoBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.multiplayingNoBridgeButton),   SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 30);
                    break;
                case opeMultiplayingBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.multiplayingBridgeButton),     SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 30);
                    break;
                case opeDivision:
                    setButtonState((ToggleButton)view.findViewById(R.id.divisionButton),               SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 30);
                    break;
                case opeDivisionNoBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.divisionNoBridgeButton),       SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 30);
                    break;
                case opeDivisionBridge:
                    setButtonState((ToggleButton)view.findViewById(R.id.divisionBridgeButton),         SessionParams.containsOperation( opera), SessionParams.getInstance().getTopLevel() > 30);
                    break;
            }
        }

        // Samples are regenerated on every refresh, so any option change shows fresh exercises at
        // once.
        updateGeneratedExample(view);
    }
    // Opgaves genereren in setup
    private void updateGeneratedExample(View view) {
        // Fills each of the four fields from its own random pick among the active operations and
        // the current bound. Each is formatted as x, operand, y, "=" and z with no spaces, so a
        // generated 3, "+", 4 and 7 shows as 3+4=7.
        TextView[] exampleViews = {
            (TextView)view.findViewById(R.id.editText1),
            (TextView)view.findViewById(R.id.editText2),
            (TextView)view.findViewById(R.id.editText3),
            (TextView)view.findViewById(R.id.editText4) };

        for (int index = 0; index < exampleViews.length; index++) {
            Opgave opgave = Opgave.genereerEenOpgave(1, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());
            exampleViews[index].setText(String.valueOf(opgave.getxValue()) + opgave.getOperand() + opgave.getyValue() + "=" + opgave.getzValue());
        }
    }
    // Status van een optieknop instellen
    private void setButtonState(ToggleButton aButton, boolean toSetChecked, boolean toSetEnabled) {
        // Enables or disables first, then unchecks a button that is now disabled, so it is not
        // shown as chosen. This method does not change SessionParams.
        aButton.setEnabled(toSetEnabled);
        if (aButton.isChecked() && !aButton.isEnabled()) { aButton.setChecked(false); }
        // If this button's operation is the only active one, it is forced checked and disabled,
        // overriding the enable step above. This is what keeps the last operation from being
        // switched off in the UI.
        if ( toSetChecked && (SessionParams.getInstance().GetOperationsCount() == 1) ) {
            aButton.setChecked(true);
            aButton.setEnabled(false);
        }
    }
    // Leave program
    private class ShowLeaveProgramTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // No background work is done; the task only moves the dialog into onPostExecute on the
            // UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Quit confirmation: yes finishes the activity and no only dismisses the dialog. It is
            // not cancelable, so back or an outside tap leaves it open.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.quit_application);
            builder.setIcon(R.drawable.icon);
            builder.setMessage(R.string.click_yes_to_quit).setCancelable(false).setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int option) {
                        finish();
                    }
                }
            ).setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int option) {
                        dialog.cancel();
                    }
                }
            );
            AlertDialog leave = builder.create();
            leave.show();
        }
    }

}
