/*
 * Drives a display device from four tabs: a remote keypad, a training or interval timer, a
 * scoreboard and an options tab for connection and device settings. Each button handler writes a
 * command into a byte frame and sends it over TCP (the shared ControlTcpSocket) and over BLE (the
 * shared Ble_Manager), each only when connected. Every frame built here starts with 0x1f 0x30 and
 * ends with 0x09. The frames are reusable fields, so a handler rewrites only the bytes it owns and
 * leaves the rest from earlier calls. Form values go to SharePreferenceUtil and come back in
 * initData. While the scoreboard clock runs, TIME_HANDLER messages to mHandler recompute the shown
 * time from the stored start wall-clock time.
 */
package sky.com.factory;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.inuker.bluetooth.library.search.SearchResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sky.com.factory.adapter.BleAdapter;
import sky.com.factory.adapter.OnItemClickListener;
import sky.com.factory.socket.Ble_Manager;
import sky.com.factory.socket.ControlTcpSocket;
import sky.com.factory.socket.OnBleEventListener;

/**
 * Implements View.OnClickListener so that one onClick can dispatch every tab, checkbox and button
 * by view id; findViews registers the activity on each of them.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes handled by mHandler: a clock tick, received data (flashes the status bar),
     * socket closed (may reconnect) and socket connected (colours the address field green).
     */
    public static final int TIME_HANDLER = 1;
    public static final int TIME_RECEIVEDATA = 2;
    public static final int TCP_CLOSED = 3;
    public static final int TCP_CONNECTED = 4;
    private Context ctx;
    /**
     * Set only while initGameTimeData writes the game time fields, so the three game time text
     * watchers skip their save step for writes made by code rather than by the user.
     */
    private boolean isNewGame;
    /*main*/
    private LinearLayout statusL;
    /*tab*/
    private RelativeLayout remoteModeT, trainT, scoreBoardT, optionModeT;
    private RelativeLayout remoteR, trainR, scoreR, optionR;
    private TextView remoteModeTV, remoteTV, trainTV, timerTV, scoreTV, boardTV, optionTV, optionModeTV;
    /*remoteMode*/
    private LinearLayout trainTimeL, timer1CL, upCL, downCL, gameTimeL, countDownL, countUpL, clockL, gameTimeCL;
    private RelativeLayout countUpR, countDownR, clockR;
    private ImageView onB, editB, setrestB, leftB, rightB, zeroB, oneB, twoB, threeB, fourB, fiveB, sixB, sevenB, eightB, nineB, enterB, resetB, stopB, startB, cycleB, clockB, upB, downB, stopwatchB, silenceB, brightB, tensecB, tewhB, fgb1B, fgb2B, box1B, box2B, tabataB, hiitB, mma1B, mma2B, trainResetB, trainStopB, trainStartB, trainTimeC, timer1C, upC, downC, countUpC, countDownC, clockC, hornB;
    private ImageView newGameB, pauseB, runB, homeUpB, homeDownB, periodUpB, periodDownB, guestUpB, guestDownB, tolLeftB, tolRightB, timeOutUp1B, timeOutDown1B, timeOutUp2B, timeOutDown2B;
    private TextView homeT, periodT, guestT, timeOut1T, timeOut2T;
    /*remoteMode value*/
    private int cycleValue, trainTimeHourValue, trainTimeMinuteValue, restTimeHourValue, restTimeMinuteValue, timer1hourValue, timer1minuteValue, timer1SecondValue, gameTimeHourValue, gameTimeMinuteValue, gameTimeSecondValue;
    /**
     * Scoreboard state: home and guest scores (0–999 sent as three digits), period and two timeout
     * counts (one byte each). Loaded in initData, reset by newGameBClick, saved in onStop.
     */
    private int homeValue, periodValue, guestValue, timeOut1Value, timeOut2Value;
    /**
     * Form fields for the training timer and game time; their text is parsed into the matching
     * *Value fields when Start, Reset or Run is pressed, with an empty field read as 0.
     */
    private EditText cycleET, trainTimeHourET, trainTimeMinuteET, restTimeHourET, restTimeMinuteET, timer1HourET, timer1MinuteET, timer1SecondET, gameTimeHourET, gameTimeMinuteET, gameTimeSecondET;

    /**
     * Numeric fields read by hornBClick and beepSetBClick; their values are added to 0x30 to form
     * one byte each, and onStop saves them when they are not empty.
     */
    private EditText soundTimeET, advanceTimeET;
    private ImageView setBrightnessB, adjustTimeB, beepSetB, apSetB;
    private SeekBar seekBar;
    /*connect*/
    private EditText ipET, portET, readTimeOutET, ssidET;
    private ImageView tryToConnectB, disconnectB;
    /**
     * Persistent store behind all remembered values: connection address, form values, scoreboard
     * mode, the running flag and the start time of a running count.
     */
    private SharePreferenceUtil sharePreferenceUtil;
    private Activity act;
    private BleAdapter bleAdapter;
    private RecyclerView bluetooths;
    private Ble_Manager ble_manager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the scoreboard clock runs. mHandler only updates the game time when both this and
     * isScoreBoard are true, and the game time watchers do not save while it is true. Every change
     * is mirrored to sharePreferenceUtil so the running state survives a restart.
     */
    private boolean isCount;
    /**
     * Backing list for bleAdapter; it is cleared and rebuilt from ble_manager's result list on
     * each scan result and emptied on pull-to-refresh.
     */
    private List<BluetoothDevice> bles = new ArrayList<>();
    /*wifi*/
    WifiHandler wifiHandler;
    /**
     * True only while the scoreboard tab is shown; scoreBoardOnclick sets it and the other three
     * tab handlers clear it, which pauses the display updates in mHandler.
     */
    private boolean isScoreBoard;
    /**
     * Scoreboard clock mode as stored: 0 count-up, 1 clock, 2 count-down, matching what
     * countUpCClick, clockCClick and countDownCClick write.
     */
    private int scoreGameMode;
    Context context;
    /**
     * Set by disconnectBClick so that the next TCP_CLOSED message does not reconnect; cleared
     * again by tryToConnectBClick and on TCP_CONNECTED.
     */
    private boolean isCloseTcpByHand;

    /**
     * Network name prefix of the device's access point. The checks below accept it both bare and
     * wrapped in double quotes, because Android's WifiInfo.getSSID returns UTF-8 names in quotes.
     */
    private final String WIFI_NAME = "Gxleds_AP";
    /**
     * Defaults only; initData replaces host and port with the stored values, and
     * tryToConnectBClick replaces them with what the user entered.
     */
    private String host = "192.168.1.100";
    private int port = 50000;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findViews must run before initData, because initData writes stored values into the views
        // it looks up. findViews also installs default selections that initData may then override.
        findViews();
        context = this;
        // The socket is shared; handing it mHandler lets it post messages to this activity, and
        // this must happen before any connect attempt below.
        tcpSocket = ControlTcpSocket.getInstance();
        tcpSocket.setHandler(mHandler);
        // Asks for location access; the code below also starts a BLE scan and a Wi-Fi scan.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermission(permissions);

        // The BLE listener reacts only to scan results and connection changes; bonding, incoming
        // data and signal strength callbacks are left empty.
        ble_manager = Ble_Manager.getInstance(this);
        ble_manager.setOnBleEventListener(new OnBleEventListener() {
            @Override
            public void onScanResult(SearchResult searchResult) {
                // Rather than appending searchResult, the whole list is rebuilt from ble_manager's
                // current result list, so each callback replaces what the adapter shows.
                bles.clear();
                List<SearchResult> searchResults = ble_manager.getBluetoothDevices();
                for (SearchResult result : searchResults) {
                    bles.add(result.device);
                }
                bleAdapter.reloadData(bles);
            }

            @Override
            public void onBleHasBonded() {

            }

            @Override
            public void onBleStatusChanged(String s, boolean connectedStatus) {
                // Redraws the same device list so that rows can reflect the new connection status;
                // the list itself is not changed.
                bleAdapter.reloadData(bles);
            }

            @Override
            public void onReceiveData(byte[] datas) {

            }

            @Override
            public void onBleRSSI(SearchResult device) {
            }
        });
        // Scanning starts right away; tapping a row stops the search and pull-to-refresh restarts
        // it.
        ble_manager.startScan();
        // Loads stored values into fields and views and installs the game time watchers; it
        // depends on the views that findViews looked up.
        initData();
        // wifiHandler must exist before foundDevice and changeWIFIConnectToDeviceWIFI, which both
        // call it; onResume uses it too.
        if (wifiHandler == null) {
            wifiHandler = new WifiHandler(MainActivity.this);
        }
        // Switches to the device's network only when a scan result carries its name. onCreate
        // ignores the outcome; onResume repeats the step and then connects the socket.
        if (foundDevice()) {
            changeWIFIConnectToDeviceWIFI();
        }
    }

    public void okPermissions() {

    }

    public void notPermissions() {

    }

    /**
     * Checks the permissions in order; at the first one not granted it requests the whole array
     * with request code 1 and returns, leaving the result to onRequestPermissionsResult. If every
     * permission is already granted it calls okPermissions directly.
     */
    public void requestPermission(String[] permissions) {

        for (int i = 0; i < permissions.length; i++) {
            // Uses the support library check so the call works the same on every API level.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        // Reached only when no permission was missing; okPermissions and notPermissions have empty
        // bodies, so neither path changes any state.
        okPermissions();
    }

    //授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the outcome of the first permission in the array is checked; later entries in
        // grantResults are not looked at.
        if (requestCode == 1) {
            //如果用户同意授权，则回调存在数组的第一个位置
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Skips the granted callback if the activity is already closing.
                if (!isFinishing()) {
                    okPermissions();
                }
            } else {
                //如果用户拒绝了授权，该做的事情
                notPermissions();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts TimerService on each resume; onStop stops it again.
        TimerService.startService(this);
        // The socket reconnects on resume only if the device's network is seen in a scan and the
        // phone is already on it or manages to join it.
        if (foundDevice()) {
            if (changeWIFIConnectToDeviceWIFI()) {
                // A read timeout of 0 is passed here, as in the TCP_CLOSED reconnect; only
                // tryToConnectBClick passes a timeout typed by the user.
                if (!tcpSocket.isConnected()) {
                    tcpSocket.startConnectServer(host, port, 0);
                }
                // Shows the current network name, with its quotes removed by getSSid, in the field
                // that apSetBClick later sends.
                ssidET.setText(getSSid());
            }
        }
    }


    /**
     * Returns true when the phone is already on the device's network or when joining an open
     * network of that name succeeds; returns false when Wi-Fi is disabled or the join fails.
     */
    private boolean changeWIFIConnectToDeviceWIFI() {

        // The name is read before the Wi-Fi state is checked, so it is taken even when the result
        // is not used.
        String ssid = wifiHandler.getCurrentWifiInfo().getSSID();
        // With Wi-Fi disabled no join is tried and the method returns false.
        if (wifiHandler.isWifiEnabled()) {
            if (ssid.startsWith(WIFI_NAME) || ssid.startsWith("\"" + WIFI_NAME + "\"")) {
                return true;
            } else {
                // Builds an open network configuration for the device's network and joins it.
                WifiConfiguration configuration = wifiHandler.createWifiInfo(WIFI_NAME, null, WifiHandler.WifiCipherType.WIFICIPHER_NOPASS);
                // True only if wifiHandler reports that the open configuration was accepted.
                if (wifiHandler.connectConfiguration(configuration)) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Returns true at the first scan entry whose SSID starts with the device name, quoted or bare;
     * returns false when the list is null or nothing matches.
     */
    private boolean foundDevice() {
        // Asks for a new scan and then reads wifiHandler's list straight away.
        wifiHandler.startScan();
        // getWifiList is called again for each index, so each step reads the list wifiHandler
        // holds at that moment.
        if (wifiHandler.getWifiList() != null) {
            for (int i = 0; i < wifiHandler.getWifiList().size(); i++) {
                String ssidName = wifiHandler.getWifiList().get(i).SSID;
                if (ssidName.startsWith(WIFI_NAME) || ssidName.startsWith("\"" + WIFI_NAME + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies stored values into both the *Value fields and the form views, then restores the
     * scoreboard mode and running flag. Each game time watcher is added after its own field's
     * initial setText, so loading a value does not save it straight back.
     */
    private void initData() {
        act = this;
        ctx = this;
        sharePreferenceUtil = new SharePreferenceUtil(this);

        // The stored address replaces the defaults before the TCP connect in onResume uses host
        // and port.
        host = sharePreferenceUtil.getHOST();
        port = sharePreferenceUtil.getPORT();
        ipET.setText(host);
        portET.setText("" + port);
        cycleValue = sharePreferenceUtil.getCycle();
        trainTimeHourValue = sharePreferenceUtil.getTrainHour();
        trainTimeMinuteValue = sharePreferenceUtil.getTrainMinute();
        restTimeHourValue = sharePreferenceUtil.getRestHour();
        restTimeMinuteValue = sharePreferenceUtil.getRestMinute();
        timer1hourValue = sharePreferenceUtil.getTIMER1HOUR();
        timer1minuteValue = sharePreferenceUtil.getTIMER1MINUTE();
        timer1SecondValue = sharePreferenceUtil.getTIMER1SECOND();
        gameTimeHourValue = sharePreferenceUtil.getGAMEHOUR();
        gameTimeMinuteValue = sharePreferenceUtil.getGAMEMINUTE();
        gameTimeSecondValue = sharePreferenceUtil.getGAMESECOND();
        homeValue = sharePreferenceUtil.getHOME();
        periodValue = sharePreferenceUtil.getPERIOD();
        guestValue = sharePreferenceUtil.getGUEST();
        timeOut1Value = sharePreferenceUtil.getTIMEOUT1();
        timeOut2Value = sharePreferenceUtil.getTIMEOUT2();
        // The training form shows stored values without zero-padding; initTrainTimerEditData pads
        // them to two digits later, when a preset is chosen.
        cycleET.setText("" + sharePreferenceUtil.getCycle());
        trainTimeHourET.setText("" + sharePreferenceUtil.getTrainHour());
        trainTimeMinuteET.setText("" + sharePreferenceUtil.getTrainMinute());
        restTimeHourET.setText("" + sharePreferenceUtil.getRestHour());
        restTimeMinuteET.setText("" + sharePreferenceUtil.getRestMinute());

        timer1HourET.setText("" + sharePreferenceUtil.getTIMER1HOUR());
        timer1MinuteET.setText("" + sharePreferenceUtil.getTIMER1MINUTE());
        timer1SecondET.setText("" + sharePreferenceUtil.getTIMER1SECOND());
        gameTimeHourET.setText("" + sharePreferenceUtil.getGAMEHOUR());
        // Saves all three game time fields, not just the one edited, so GAMEHOUR, GAMEMINUTE and
        // GAMESECOND stay in step. It saves only in count-down mode, when no count runs and when
        // the edit did not come from initGameTimeData. An empty field is skipped and keeps its
        // stored value.
        gameTimeHourET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // isCount blocks saving while a count runs, and isNewGame blocks it while code is
                // loading the fields, so only the user's edits reach the stored preset.
                if (!isCount && !isNewGame) {
                    // Count-up always starts from zero and clock mode shows the time of day, so
                    // only count-down uses a stored preset.
                    if (countDownC.isSelected()) {
                        if (gameTimeHourET.getText().length() >= 1) {
                            // Like the minute and second watchers, this writes GAMEHOUR, GAMEMINUTE
                            // and GAMESECOND, which countDownCClick and newGameBClick read.
                            sharePreferenceUtil.setGAMEHOUR(Integer.parseInt(gameTimeHourET.getText().toString()));
                        }
                        if (gameTimeMinuteET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMEMINUTE(Integer.parseInt(gameTimeMinuteET.getText().toString()));
                        }
                        if (gameTimeSecondET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMESECOND(Integer.parseInt(gameTimeSecondET.getText().toString()));
                        }
                    }
                    // After every edit of the hour field focus moves on to the minute field, and
                    // from there to the second field, so typing runs through the three fields.
                    gameTimeMinuteET.requestFocus();
                    isNewGame = false;
                }


            }
        });
        // Same save rule as the hour watcher; after an edit it moves focus to the second field.
        gameTimeMinuteET.setText("" + sharePreferenceUtil.getGAMEMINUTE());
        gameTimeMinuteET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (!isCount && !isNewGame) {
                    if (countDownC.isSelected()) {
                        if (gameTimeHourET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMEHOUR(Integer.parseInt(gameTimeHourET.getText().toString()));
                        }
                        if (gameTimeMinuteET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMEMINUTE(Integer.parseInt(gameTimeMinuteET.getText().toString()));
                        }
                        if (gameTimeSecondET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMESECOND(Integer.parseInt(gameTimeSecondET.getText().toString()));
                        }
                    }
                    isNewGame = false;
                    // The second field is last, so its own watcher moves focus nowhere.
                    gameTimeSecondET.requestFocus();
                }
            }
        });
        // The second field's watcher saves the same three values but moves no focus.
        gameTimeSecondET.setText("" + sharePreferenceUtil.getGAMESECOND());
        gameTimeSecondET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (!isCount && !isNewGame) {
                    if (countDownC.isSelected()) {
                        if (gameTimeHourET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMEHOUR(Integer.parseInt(gameTimeHourET.getText().toString()));
                        }
                        if (gameTimeMinuteET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMEMINUTE(Integer.parseInt(gameTimeMinuteET.getText().toString()));
                        }
                        if (gameTimeSecondET.getText().length() >= 1) {
                            sharePreferenceUtil.setGAMESECOND(Integer.parseInt(gameTimeSecondET.getText().toString()));
                        }
                    }
                    isNewGame = false;
                }
            }
        });

        // The score values shown come straight from storage; they change only through the up and
        // down buttons or newGameBClick.
        homeT.setText("" + sharePreferenceUtil.getHOME());
        periodT.setText("" + sharePreferenceUtil.getPERIOD());
        guestT.setText("" + sharePreferenceUtil.getGUEST());
        timeOut1T.setText("" + sharePreferenceUtil.getTIMEOUT1());
        timeOut2T.setText("" + sharePreferenceUtil.getTIMEOUT2());
        soundTimeET.setText("" + sharePreferenceUtil.getSOUNDTIME());
        advanceTimeET.setText("" + sharePreferenceUtil.getADVANCETIME());

        // Restores the last scoreboard clock mode. Mode 1 runs clockCClick, which also sends the
        // time of day and sets isCount. Modes 0 and 2 only set the checkboxes, leaving the stored
        // game time in the fields and sending nothing.
        scoreGameMode = sharePreferenceUtil.getSCOREBOARDMODE();
        if (scoreGameMode == 0) {
            gameTimeL.setVisibility(View.VISIBLE);
            countUpC.setSelected(true);
            clockC.setSelected(false);
            countDownC.setSelected(false);
        } else if (scoreGameMode == 1) {
            // clockCClick sets gameTimeL invisible, loads the current time into the fields and
            // sends it to any transport that is already connected.
            clockCClick();
        } else {
            gameTimeL.setVisibility(View.VISIBLE);
            countUpC.setSelected(false);
            clockC.setSelected(false);
            countDownC.setSelected(true);
        }
        // Read last, after clockCClick may have stored true. A count that was running before a
        // restart resumes in mHandler from its stored start time, provided the scoreboard tab is
        // shown.
        isCount = sharePreferenceUtil.getIsCount();
    }

    /**
     * Looks up every view, sets numeric input on the form fields, wires the BLE list and
     * pull-to-refresh, and registers this activity as click listener. It ends by choosing the
     * training timer form, count-up mode and the upward timer direction.
     */
    private void findViews() {

        remoteModeT = findViewById(R.id.remoteModeT);
        trainT = findViewById(R.id.trainT);
        optionModeT = findViewById(R.id.optionModeT);
        scoreBoardT = findViewById(R.id.scoreboardT);
        remoteR = findViewById(R.id.remoteR);
        trainR = findViewById(R.id.trainR);
        scoreR = findViewById(R.id.scoreR);
        optionR = findViewById(R.id.optionR);
        remoteModeTV = findViewById(R.id.remoteModeTV);
        remoteTV = findViewById(R.id.remoteTV);
        trainTV = findViewById(R.id.trainTV);
        timerTV = findViewById(R.id.timerTV);
        scoreTV = findViewById(R.id.scoreTV);
        boardTV = findViewById(R.id.boardTV);
        optionTV = findViewById(R.id.optionTV);
        optionModeTV = findViewById(R.id.optionModeTV);
        // The remote tab starts highlighted because its panel is the one visible at start; the tab
        // handlers later swap colours in the same way.
        remoteModeTV.setTextColor(Color.rgb(0, 186, 255));
        remoteTV.setTextColor(Color.rgb(0, 186, 255));
        statusL = findViewById(R.id.statusL);
        onB = findViewById(R.id.onB);
        editB = findViewById(R.id.editB);
        setrestB = findViewById(R.id.setrestB);
        leftB = findViewById(R.id.leftB);
        rightB = findViewById(R.id.rightB);
        zeroB = findViewById(R.id.zeroB);
        oneB = findViewById(R.id.oneB);
        twoB = findViewById(R.id.twoB);
        threeB = findViewById(R.id.threeB);
        fourB = findViewById(R.id.fourB);
        fiveB = findViewById(R.id.fiveB);
        sixB = findViewById(R.id.sixB);
        sevenB = findViewById(R.id.sevenB);
        eightB = findViewById(R.id.eightB);
        nineB = findViewById(R.id.nineB);
        enterB = findViewById(R.id.enterB);
        resetB = findViewById(R.id.resetB);
        stopB = findViewById(R.id.stopB);
        startB = findViewById(R.id.startB);
        cycleB = findViewById(R.id.cycleB);
        clockB = findViewById(R.id.clockB);
        upB = findViewById(R.id.upB);
        downB = findViewById(R.id.downB);
        stopwatchB = findViewById(R.id.stopwatchB);
        silenceB = findViewById(R.id.silenceB);
        brightB = findViewById(R.id.brightB);
        tensecB = findViewById(R.id.tensecB);
        tewhB = findViewById(R.id.tewhB);
        fgb1B = findViewById(R.id.fgb1B);
        fgb2B = findViewById(R.id.fgb2B);
        box1B = findViewById(R.id.box1B);
        box2B = findViewById(R.id.box2B);
        tabataB = findViewById(R.id.tabataB);
        hiitB = findViewById(R.id.hiitB);
        mma1B = findViewById(R.id.mma1B);
        mma2B = findViewById(R.id.mma2B);
        trainResetB = findViewById(R.id.trainResetB);
        trainStopB = findViewById(R.id.trainStopB);
        trainStartB = findViewById(R.id.trainStartB);
        trainTimeC = findViewById(R.id.trainTimeC);
        trainTimeL = findViewById(R.id.trainTimeL);
        timer1CL = findViewById(R.id.timer1CL);
        timer1C = findViewById(R.id.timer1C);
        upCL = findViewById(R.id.upCL);
        downCL = findViewById(R.id.downCL);
        upC = findViewById(R.id.upC);
        downC = findViewById(R.id.downC);
        cycleET = findViewById(R.id.cycleET);
        trainTimeHourET = findViewById(R.id.traintimeHourET);
        trainTimeMinuteET = findViewById(R.id.traintimeMinuteET);
        restTimeHourET = findViewById(R.id.resttimeHourET);
        restTimeMinuteET = findViewById(R.id.resttimeMinuteET);
        timer1HourET = findViewById(R.id.timer1HourET);
        timer1MinuteET = findViewById(R.id.timer1MinuteET);
        timer1SecondET = findViewById(R.id.timer1SencondET);
        // Numeric input keeps these fields to digits, which the Integer.parseInt calls in the
        // Start and Reset handlers depend on.
        trainTimeHourET.setInputType(InputType.TYPE_CLASS_NUMBER);
        cycleET.setInputType(InputType.TYPE_CLASS_NUMBER);
        trainTimeMinuteET.setInputType(InputType.TYPE_CLASS_NUMBER);
        restTimeHourET.setInputType(InputType.TYPE_CLASS_NUMBER);
        restTimeMinuteET.setInputType(InputType.TYPE_CLASS_NUMBER);
        timer1HourET.setInputType(InputType.TYPE_CLASS_NUMBER);
        timer1MinuteET.setInputType(InputType.TYPE_CLASS_NUMBER);
        timer1SecondET.setInputType(InputType.TYPE_CLASS_NUMBER);

        bluetooths = findViewById(R.id.bluetooths);
        // Vertical list with dividers, showing the bles list through bleAdapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bluetooths.setLayoutManager(linearLayoutManager);
        bluetooths.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        bleAdapter = new BleAdapter(this, bles);
        bluetooths.setAdapter(bleAdapter);
        // Tapping a row stops the BLE search, closes the TCP link by hand (so it will not
        // reconnect), and then toggles the BLE connection of the tapped device.
        bleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The search stops before connecting; pull-to-refresh is what starts it again.
                ble_manager.stopSearch();
                // Goes through disconnectBClick so isCloseTcpByHand is set and the TCP_CLOSED
                // message does not reconnect.
                disconnectBClick();
                // The row is looked up in the adapter by position, and its address decides whether
                // to disconnect or connect.
                if (ble_manager.isConnected(bleAdapter.getPos(position).getAddress())) {
                    ble_manager.disConnect(bleAdapter.getPos(position).getAddress());
                } else {
                    ble_manager.connect(bleAdapter.getPos(position).getAddress());
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.bleRefreh);
        // Pull-to-refresh empties the list, restarts the scan and hides the spinner after 3000 ms,
        // whatever the scan found by then.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and reloading first empties the list on screen before new results
                // arrive.
                bles.clear();
                bleAdapter.reloadData(bles);
                ble_manager.stopSearch();
                ble_manager.startScan();
                // The Handler is made on the UI thread inside the refresh callback, so the delayed
                // hide also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        clockC = findViewById(R.id.clockC);
        countUpC = findViewById(R.id.countUpC);
        countDownC = findViewById(R.id.countDownC);
        hornB = findViewById(R.id.hornB);
        newGameB = findViewById(R.id.newgameB);
        pauseB = findViewById(R.id.pauseB);
        runB = findViewById(R.id.runB);
        homeUpB = findViewById(R.id.homeUpB);
        homeDownB = findViewById(R.id.homeDownB);
        periodUpB = findViewById(R.id.periodUpB);
        periodDownB = findViewById(R.id.periodDownB);
        guestUpB = findViewById(R.id.guestUpB);
        guestDownB = findViewById(R.id.guestDownB);
        tolLeftB = findViewById(R.id.tolLeftB);
        tolRightB = findViewById(R.id.tolRightB);
        timeOutUp1B = findViewById(R.id.timeout1UpB);
        timeOutDown1B = findViewById(R.id.timeout1DownB);
        timeOutUp2B = findViewById(R.id.timeout2UpB);
        timeOutDown2B = findViewById(R.id.timeout2DownB);
        gameTimeHourET = findViewById(R.id.gameTimeHourET);
        gameTimeMinuteET = findViewById(R.id.gameTimeMinuteET);
        gameTimeSecondET = findViewById(R.id.gameTimeSecondET);
        gameTimeHourET.setInputType(InputType.TYPE_CLASS_NUMBER);
        gameTimeMinuteET.setInputType(InputType.TYPE_CLASS_NUMBER);
        gameTimeSecondET.setInputType(InputType.TYPE_CLASS_NUMBER);
        homeT = findViewById(R.id.homeT);
        periodT = findViewById(R.id.periodT);
        guestT = findViewById(R.id.guestT);
        timeOut1T = findViewById(R.id.timeOut1T);
        timeOut2T = findViewById(R.id.timeOut2T);

        gameTimeL = findViewById(R.id.gameTimeL);
        countDownL = findViewById(R.id.countDownL);
        countUpL = findViewById(R.id.countUpL);
        clockL = findViewById(R.id.clockL);
        gameTimeCL = findViewById(R.id.gameTimeCL);
        countUpR = findViewById(R.id.countUpR);
        countDownR = findViewById(R.id.countDownR);
        clockR = findViewById(R.id.clockR);
        /*connect*/
        tryToConnectB = findViewById(R.id.trytoconnectB);
        disconnectB = findViewById(R.id.disconnectB);
        /*advance*/
        setBrightnessB = findViewById(R.id.setBrightnessB);
        adjustTimeB = findViewById(R.id.adjustTimeB);
        beepSetB = findViewById(R.id.setBeepB);
        apSetB = findViewById(R.id.setAPB);
        /*connect*/
        ipET = findViewById(R.id.ipET);
        portET = findViewById(R.id.portET);
        readTimeOutET = findViewById(R.id.timeoutET);
        soundTimeET = findViewById(R.id.soundTimeET);
        advanceTimeET = findViewById(R.id.advanceTimeET);
        soundTimeET.setInputType(InputType.TYPE_CLASS_NUMBER);
        readTimeOutET.setInputType(InputType.TYPE_CLASS_NUMBER);
        portET.setInputType(InputType.TYPE_CLASS_NUMBER);
        advanceTimeET.setInputType(InputType.TYPE_CLASS_NUMBER);
        ssidET = findViewById(R.id.ssidET);
        seekBar = findViewById(R.id.seekBar);

        // The four tab headers; onClick maps each to its tab handler.
        remoteModeT.setOnClickListener(this);
        trainT.setOnClickListener(this);
        scoreBoardT.setOnClickListener(this);
        optionModeT.setOnClickListener(this);


        // Remote keypad buttons; each sends one key code through the shared bytes frame.
        setImageViewOnclick(onB);
        setImageViewOnclick(editB);
        setImageViewOnclick(setrestB);
        setImageViewOnclick(leftB);
        setImageViewOnclick(zeroB);
        setImageViewOnclick(rightB);
        setImageViewOnclick(oneB);
        setImageViewOnclick(twoB);
        setImageViewOnclick(threeB);
        setImageViewOnclick(fourB);
        setImageViewOnclick(fiveB);
        setImageViewOnclick(sixB);
        setImageViewOnclick(sevenB);
        setImageViewOnclick(eightB);
        setImageViewOnclick(nineB);
        setImageViewOnclick(enterB);
        setImageViewOnclick(resetB);
        setImageViewOnclick(stopB);
        setImageViewOnclick(startB);
        setImageViewOnclick(cycleB);
        setImageViewOnclick(clockB);
        setImageViewOnclick(upB);
        setImageViewOnclick(downB);
        setImageViewOnclick(stopwatchB);
        setImageViewOnclick(silenceB);
        setImageViewOnclick(brightB);
        setImageViewOnclick(tensecB);
        setImageViewOnclick(tewhB);
        setImageViewOnclick(fgb1B);
        setImageViewOnclick(fgb2B);
        setImageViewOnclick(box1B);
        setImageViewOnclick(box2B);
        setImageViewOnclick(tabataB);
        setImageViewOnclick(hiitB);
        setImageViewOnclick(mma1B);
        setImageViewOnclick(mma2B);

        // The layouts around the checkboxes get the same listener, and onClick sends a layout and
        // its checkbox to the same handler, so tapping either one selects.
        trainTimeL.setOnClickListener(this);
        timer1CL.setOnClickListener(this);
        upCL.setOnClickListener(this);
        downCL.setOnClickListener(this);
        countDownR.setOnClickListener(this);
        clockR.setOnClickListener(this);
        countUpR.setOnClickListener(this);

        setImageViewOnclick(trainTimeC);
        setImageViewOnclick(timer1C);
        setImageViewOnclick(upC);
        setImageViewOnclick(downC);
        setImageViewOnclick(trainResetB);
        setImageViewOnclick(trainStartB);
        setImageViewOnclick(trainStopB);

        setImageViewOnclick(countUpC);
        setImageViewOnclick(countDownC);
        setImageViewOnclick(clockC);
        setImageViewOnclick(hornB);
        setImageViewOnclick(newGameB);
        setImageViewOnclick(pauseB);
        setImageViewOnclick(runB);
        setImageViewOnclick(homeDownB);
        setImageViewOnclick(homeUpB);
        setImageViewOnclick(periodDownB);
        setImageViewOnclick(periodUpB);
        setImageViewOnclick(guestDownB);
        setImageViewOnclick(guestUpB);
        setImageViewOnclick(tolLeftB);
        setImageViewOnclick(tolRightB);
        setImageViewOnclick(timeOutDown1B);
        setImageViewOnclick(timeOutDown2B);
        setImageViewOnclick(timeOutUp1B);
        setImageViewOnclick(timeOutUp2B);

        /*connect*/
        setImageViewOnclick(tryToConnectB);
        setImageViewOnclick(disconnectB);
        /*advance*/
        setImageViewOnclick(setBrightnessB);
        setImageViewOnclick(adjustTimeB);
        setImageViewOnclick(beepSetB);
        setImageViewOnclick(apSetB);
        // Default selections at start: the training form, count-up mode and the upward timer
        // direction. These also write trainTimes[2] and timer1s[2..3].
        trainTimeLClick();
        // Only the checkboxes change here; initData then sets the mode actually stored.
        countUpC.setSelected(true);
        clockC.setSelected(false);
        countDownC.setSelected(false);
        upCClick();
    }

    private void setImageViewOnclick(ImageView imageViewOnclick) {
        imageViewOnclick.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each id maps to one handler; the paired container and checkbox ids share a case. An id
        // with no case is ignored.
        switch (view.getId()) {
            /*remoteMode*/
            case R.id.onB:
                onBClick();
                break;
            case R.id.editB:
                editBClick();
                break;
            case R.id.setrestB:
                setRestBClick();
                break;
            case R.id.leftB:
                leftBClick();
                break;
            case R.id.rightB:
                rightBClick();
                break;
            case R.id.zeroB:
                zeroBClick();
                break;
            case R.id.oneB:
                oneBClick();
                break;
            case R.id.twoB:
                twoBClick();
                break;
            case R.id.threeB:
                threeBClick();
                break;
            case R.id.fourB:
                fourBClick();
                break;
            case R.id.fiveB:
                fiveBClick();
                break;
            case R.id.sixB:
                sixBClick();
                break;
            case R.id.sevenB:
                sevenBClick();
                break;
            case R.id.eightB:
                eightBClick();
                break;
            case R.id.nineB:
                nineBClick();
                break;
            case R.id.enterB:
                enterBClick();
                break;
            case R.id.resetB:
                resetBClick();
                break;
            case R.id.stopB:
                stopBClick();
                break;
            case R.id.startB:
                startBClick();
                break;

            case R.id.cycleB:
                cycleBClick();
                break;

            case R.id.clockB:
                clockBClick();
                break;
            case R.id.upB:
                upBClick();
                break;
            case R.id.downB:
                downBClick();
                break;
            case R.id.stopwatchB:
                stopwatchBClick();
                break;
            case R.id.silenceB:
                silenceBClick();
                break;
            case R.id.brightB:
                brightBClick();
                break;
            case R.id.tensecB:
                tensecBClick();
                break;
            case R.id.tewhB:
                tewhBClick();
                break;
            case R.id.fgb1B:
                fgb1BClick();
                break;
            case R.id.fgb2B:
                fgb2BClick();
                break;
            case R.id.box1B:
                box1BClick();
                break;
            case R.id.box2B:
                box2BClick();
                break;
            case R.id.tabataB:
                tabataBClick();
                break;
            case R.id.hiitB:
                hiitBClick();
                break;
            case R.id.mma1B:
                mma1BClick();
                break;
            case R.id.mma2B:
                mma2BClick();
                break;
            case R.id.trainResetB:
                trainResetBClick();
                break;
            case R.id.trainStopB:
                trainStopBClick();
                break;
            case R.id.trainStartB:
                trainStartBClick();
                break;
            case R.id.remoteModeT:
                remoteModeOnclick();
                break;
            case R.id.trainT:
                trainTimerONclick();
                break;
            case R.id.scoreboardT:
                scoreBoardOnclick();
                break;
            case R.id.optionModeT:
                optionModeONclick();
                break;
            // The layout and its checkbox do the same thing.
            case R.id.trainTimeL:
            case R.id.trainTimeC:
                trainTimeLClick();
                break;
            case R.id.timer1CL:
            case R.id.timer1C:
                timer1CClick();
                break;
            case R.id.upCL:
            case R.id.upC:
                upCClick();
                break;
            case R.id.downCL:
            case R.id.downC:
                downCClick();
                break;
            case R.id.countDownR:
            case R.id.countDownC:
                countDownCClick();
                break;
            case R.id.countUpR:
            case R.id.countUpC:
                countUpCClick();
                break;
            case R.id.clockR:
            case R.id.clockC:
                clockCClick();
                break;
            case R.id.hornB:
                hornBClick();
                break;
            case R.id.newgameB:
                newGameBClick();
                break;
            case R.id.pauseB:
                pauseBClick();
                break;
            case R.id.runB:
                runBClick();
                break;
            case R.id.homeUpB:
                homeUpBClick();
                break;
            case R.id.homeDownB:
                homeDownBClick();
                break;
            case R.id.periodUpB:
                periodUpBClick();
                break;
            case R.id.periodDownB:
                periodDownBClick();
                break;
            case R.id.guestDownB:
                guestDownBClick();
                break;
            case R.id.guestUpB:
                guestUpBClick();
                break;
            case R.id.tolLeftB:
                tolLeftBClick();
                break;
            case R.id.tolRightB:
                tolRightBClick();
                break;
            case R.id.timeout1DownB:
                timeout1DownBClick();
                break;
            case R.id.timeout1UpB:
                timeout1UpBClick();
                break;
            case R.id.timeout2DownB:
                timeout2DownBClick();
                break;
            case R.id.timeout2UpB:
                timeout2UpBClick();
                break;
            case R.id.trytoconnectB:
                tryToConnectBClick();
                break;
            case R.id.disconnectB:
                disconnectBClick();
                break;
            case R.id.setBrightnessB:
                setBrightBClick();
                break;
            case R.id.adjustTimeB:
                adjustTimeBClick();
                break;
            case R.id.setBeepB:
                beepSetBClick();
                break;
            case R.id.setAPB:
                apSetBClick();
                break;
        }
    }

    /**
     * Shows the remote panel and highlights its tab. Like the training and options tabs, it sets
     * isCount false and stores that, so the scoreboard count no longer runs after this tab is
     * chosen.
     */
    private void remoteModeOnclick() {
        isScoreBoard = false;

        remoteTV.setTextColor(Color.rgb(0, 186, 255));
        remoteModeTV.setTextColor(Color.rgb(0, 186, 255));
        trainTV.setTextColor(Color.rgb(117, 128, 135));
        timerTV.setTextColor(Color.rgb(117, 128, 135));
        scoreTV.setTextColor(Color.rgb(117, 128, 135));
        boardTV.setTextColor(Color.rgb(117, 128, 135));
        optionTV.setTextColor(Color.rgb(117, 128, 135));
        optionModeTV.setTextColor(Color.rgb(117, 128, 135));

        remoteR.setVisibility(View.VISIBLE);
        trainR.setVisibility(View.GONE);
        scoreR.setVisibility(View.GONE);
        optionR.setVisibility(View.GONE);
        // Stored as well, so a restart does not resume the count either.
        isCount = false;
        sharePreferenceUtil.setIsCount(isCount);
    }

    private void trainTimerONclick() {
        isScoreBoard = false;

        trainTV.setTextColor(Color.rgb(0, 186, 255));
        timerTV.setTextColor(Color.rgb(0, 186, 255));

        remoteTV.setTextColor(Color.rgb(117, 128, 135));
        remoteModeTV.setTextColor(Color.rgb(117, 128, 135));
        scoreTV.setTextColor(Color.rgb(117, 128, 135));
        boardTV.setTextColor(Color.rgb(117, 128, 135));
        optionTV.setTextColor(Color.rgb(117, 128, 135));
        optionModeTV.setTextColor(Color.rgb(117, 128, 135));

        trainR.setVisibility(View.VISIBLE);
        remoteR.setVisibility(View.GONE);
        scoreR.setVisibility(View.GONE);
        optionR.setVisibility(View.GONE);
        isCount = false;
        sharePreferenceUtil.setIsCount(isCount);
    }

    /**
     * Shows the scoreboard and sets isScoreBoard so mHandler ticks update the game time. isCount
     * is left as it is; a count stopped by another tab stays stopped until Run is pressed.
     */
    private void scoreBoardOnclick() {
        isScoreBoard = true;

        scoreTV.setTextColor(Color.rgb(0, 186, 255));
        boardTV.setTextColor(Color.rgb(0, 186, 255));

        remoteTV.setTextColor(Color.rgb(117, 128, 135));
        remoteModeTV.setTextColor(Color.rgb(117, 128, 135));
        trainTV.setTextColor(Color.rgb(117, 128, 135));
        timerTV.setTextColor(Color.rgb(117, 128, 135));
        optionTV.setTextColor(Color.rgb(117, 128, 135));
        optionModeTV.setTextColor(Color.rgb(117, 128, 135));

        scoreR.setVisibility(View.VISIBLE);
        trainR.setVisibility(View.GONE);
        remoteR.setVisibility(View.GONE);
        optionR.setVisibility(View.GONE);
        // In clock mode, clockCClick reloads the time of day, sets isCount again and resends the
        // time, so the clock display resumes right away.
        if (clockC.isSelected()) {
            clockCClick();
        }
    }

    /**
     * Shows the options panel and stops the scoreboard count like the remote and training tabs.
     */
    private void optionModeONclick() {

        optionTV.setTextColor(Color.rgb(0, 186, 255));
        optionModeTV.setTextColor(Color.rgb(0, 186, 255));

        remoteTV.setTextColor(Color.rgb(117, 128, 135));
        remoteModeTV.setTextColor(Color.rgb(117, 128, 135));
        trainTV.setTextColor(Color.rgb(117, 128, 135));
        timerTV.setTextColor(Color.rgb(117, 128, 135));
        scoreTV.setTextColor(Color.rgb(117, 128, 135));
        boardTV.setTextColor(Color.rgb(117, 128, 135));

        optionR.setVisibility(View.VISIBLE);
        remoteR.setVisibility(View.GONE);
        scoreR.setVisibility(View.GONE);
        trainR.setVisibility(View.GONE);
        isCount = false;
        sharePreferenceUtil.setIsCount(isCount);
        isScoreBoard = false;
    }

    /**
     * Remote keypad: every key handler writes 0x41 into bytes[2] and its own code into bytes[3],
     * then sends the five-byte frame. Both bytes are set each time because hornBClick,
     * tolLeftBClick, tolRightBClick and setBrightBClick reuse the same array with other values.
     */
    private void onBClick() {
        /*需要发送给设备的*/
        bytes[2] = 0x41;
        bytes[3] = 0x45;
        // The same frame goes to both links when both are connected; nothing is sent when neither
        // is.
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        // ble_manager.isConnected() here takes no address and is checked separately from the TCP
        // link.
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Same frame as onBClick with its own code in bytes[3].
     */
    private void editBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x46;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void setRestBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x47;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void leftBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x48;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void rightBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x49;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * The ten digit keys send the consecutive codes 0x30 through 0x39 in bytes[3], from zeroBClick
     * to nineBClick.
     */
    private void zeroBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x30;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void oneBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x31;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void twoBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x32;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void threeBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x33;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void fourBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x34;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void fiveBClick() {
        bytes[2] = 0x41;
        bytes[3] = 0x35;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void sixBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x36;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void sevenBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x37;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void eightBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x38;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void nineBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x39;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Same frame with the enter key's code.
     */
    private void enterBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x52;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void resetBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x4F;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void stopBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x50;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void startBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x51;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void cycleBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x4A;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void clockBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x4B;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void upBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x4C;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void downBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x4D;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void stopwatchBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x4E;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Writes the training and timer values into the form, zero-padded to two digits: 5 becomes
     * "05", 12 stays "12". It only updates the screen; Start and Reset parse the fields again, and
     * onStop stores the *Value fields.
     */
    private void initTrainTimerEditData() {
        if (cycleValue < 10) {
            cycleET.setText("0" + cycleValue);
        } else {
            cycleET.setText("" + cycleValue);
        }
        if (trainTimeHourValue < 10) {
            trainTimeHourET.setText("0" + trainTimeHourValue);
        } else {
            trainTimeHourET.setText("" + trainTimeHourValue);
        }
        if (trainTimeMinuteValue < 10) {
            trainTimeMinuteET.setText("0" + trainTimeMinuteValue);
        } else {
            trainTimeMinuteET.setText("" + trainTimeMinuteValue);
        }
        if (restTimeHourValue < 10) {
            restTimeHourET.setText("0" + restTimeHourValue);
        } else {
            restTimeHourET.setText("" + restTimeHourValue);
        }
        if (restTimeMinuteValue < 10) {
            restTimeMinuteET.setText("0" + restTimeMinuteValue);
        } else {
            restTimeMinuteET.setText("" + restTimeMinuteValue);
        }
        if (timer1hourValue < 10) {
            timer1HourET.setText("0" + timer1hourValue);
        } else {
            timer1HourET.setText("" + timer1hourValue);
        }
        if (timer1minuteValue < 10) {
            timer1MinuteET.setText("0" + timer1minuteValue);
        } else {
            timer1MinuteET.setText("" + timer1minuteValue);
        }
        if (timer1SecondValue < 10) {
            timer1SecondET.setText("0" + timer1SecondValue);
        } else {
            timer1SecondET.setText("" + timer1SecondValue);
        }
    }

    private void silenceBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x53;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void brightBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x54;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void tensecBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x55;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    private void tewhBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x56;
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Preset key: sends the preset's own code and loads the form with its values (here 5 cycles,
     * train 05:00, rest 01:00, timer 00:20:00). The frame sent carries only the code; the loaded
     * values reach the device only when Start or Reset reads them back from the form.
     */
    private void fgb1BClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x5C;
        // Selects the training form before loading the values, so trainTimeCClick builds
        // trainTimes from the previous values; Start and Reset rebuild it anyway.
        trainTimeLClick();
        cycleValue = 5;
        trainTimeHourValue = 5;
        trainTimeMinuteValue = 0;
        restTimeHourValue = 1;
        restTimeMinuteValue = 0;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        // Shows the preset in the form, zero-padded; for example cycle 5 is shown as "05".
        initTrainTimerEditData();
        // Sent after the form is updated, over each link that is connected.
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Like fgb1BClick with 3 cycles instead of 5 and its own preset code.
     */
    private void fgb2BClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x5D;
        trainTimeLClick();
        cycleValue = 3;
        trainTimeHourValue = 5;
        trainTimeMinuteValue = 0;
        restTimeHourValue = 1;
        restTimeMinuteValue = 0;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Preset: 12 cycles, train 03:00, no rest, shown as "12", "03", "00", "00", "00".
     */
    private void box1BClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x59;
        trainTimeLClick();
        cycleValue = 12;
        trainTimeHourValue = 3;
        trainTimeMinuteValue = 0;
        restTimeHourValue = 0;
        restTimeMinuteValue = 0;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Like box1BClick, but rest minutes are 10, shown as "00" and "10".
     */
    private void box2BClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x5A;
        trainTimeLClick();
        cycleValue = 12;
        trainTimeHourValue = 3;
        trainTimeMinuteValue = 0;
        restTimeHourValue = 0;
        restTimeMinuteValue = 10;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Preset: 8 cycles, train 00:20, rest 00:10, shown as "08", "00", "20", "00", "10".
     */
    private void tabataBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x5E;
        trainTimeLClick();
        cycleValue = 8;
        trainTimeHourValue = 0;
        trainTimeMinuteValue = 20;
        restTimeHourValue = 0;
        restTimeMinuteValue = 10;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Preset: 99 cycles, the largest that the two-digit cycle field in trainTimes can carry; train
     * and rest are both 00:30.
     */
    private void hiitBClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x5B;
        trainTimeLClick();
        cycleValue = 99;
        trainTimeHourValue = 0;
        trainTimeMinuteValue = 30;
        restTimeHourValue = 0;
        restTimeMinuteValue = 30;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Preset: 17 cycles, train 01:00, no rest.
     */
    private void mma1BClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x57;
        trainTimeLClick();
        cycleValue = 17;
        trainTimeHourValue = 1;
        trainTimeMinuteValue = 0;
        restTimeHourValue = 0;
        restTimeMinuteValue = 0;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Preset: 17 cycles, train 01:30, rest 00:10.
     */
    private void mma2BClick() {

        bytes[2] = 0x41;
        bytes[3] = 0x58;
        trainTimeLClick();
        cycleValue = 17;
        trainTimeHourValue = 1;
        trainTimeMinuteValue = 30;
        restTimeHourValue = 0;
        restTimeMinuteValue = 10;
        timer1minuteValue = 20;
        timer1hourValue = 0;
        timer1SecondValue = 0;
        initTrainTimerEditData();
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Reads the whole form, then sends a reset for the selected mode: the training frame with
     * command 0x52, or a 10-byte timer frame with command 0x44. The parsed values stay in the
     * *Value fields, where onStop saves them.
     */
    private void trainResetBClick() {

        // An empty field counts as 0. The fields take digits only (TYPE_CLASS_NUMBER), which
        // parseInt reads.
        if (cycleET.getText().length() >= 1) {
            cycleValue = Integer.parseInt(cycleET.getText().toString());
        } else {
            cycleValue = 0;
        }
        if (trainTimeMinuteET.getText().length() >= 1) {
            trainTimeMinuteValue = Integer.parseInt(trainTimeMinuteET.getText().toString());
        } else {
            trainTimeMinuteValue = 0;
        }
        if (trainTimeHourET.getText().length() >= 1) {
            trainTimeHourValue = Integer.parseInt(trainTimeHourET.getText().toString());
        } else {
            trainTimeHourValue = 0;
        }
        if (restTimeHourET.getText().length() >= 1) {
            restTimeHourValue = Integer.parseInt(restTimeHourET.getText().toString());
        } else {
            restTimeHourValue = 0;
        }
        if (restTimeMinuteET.getText().length() >= 1) {
            restTimeMinuteValue = Integer.parseInt(restTimeMinuteET.getText().toString());
        } else {
            restTimeMinuteValue = 0;
        }
        if (timer1HourET.getText().length() >= 1) {
            timer1hourValue = Integer.parseInt(timer1HourET.getText().toString());
        } else {
            timer1hourValue = 0;
        }
        if (timer1MinuteET.getText().length() >= 1) {
            timer1minuteValue = Integer.parseInt(timer1MinuteET.getText().toString());
        } else {
            timer1minuteValue = 0;
        }
        if (timer1SecondET.getText().length() >= 1) {
            timer1SecondValue = Integer.parseInt(timer1SecondET.getText().toString());
        } else {
            timer1SecondValue = 0;
        }
        // The training form is chosen through trainTimeC; when it is not selected, the timer form
        // is.
        if (trainTimeC.isSelected()) {
            trainTimes[2] = 0x52;
            // Each value goes out as its tens and ones digits from intTo3Byte, so 0–99 fits; for
            // example 20 gives '2','0'. A hundreds digit is dropped.
            trainTimes[3] = intTo3Byte(cycleValue)[1];
            trainTimes[4] = intTo3Byte(cycleValue)[2];
            trainTimes[5] = intTo3Byte(trainTimeHourValue)[1];
            trainTimes[6] = intTo3Byte(trainTimeHourValue)[2];
            trainTimes[7] = intTo3Byte(trainTimeMinuteValue)[1];
            trainTimes[8] = intTo3Byte(trainTimeMinuteValue)[2];
            trainTimes[9] = intTo3Byte(restTimeHourValue)[1];
            trainTimes[10] = intTo3Byte(restTimeHourValue)[2];
            trainTimes[11] = intTo3Byte(restTimeMinuteValue)[1];
            trainTimes[12] = intTo3Byte(restTimeMinuteValue)[2];
            if (tcpSocket.isConnected()) {
                tcpSocket.sendMessage(trainTimes);
            }
            if (ble_manager.isConnected()) {
                ble_manager.sendData(trainTimes);
            }
        } else {
            // Hour, minute and second fill timer1s[4..9] as digit pairs; timer1s keeps these
            // values, so a later Start sends the same numbers.
            timer1s[4] = intTo3Byte(timer1hourValue)[1];
            timer1s[5] = intTo3Byte(timer1hourValue)[2];
            timer1s[6] = intTo3Byte(timer1minuteValue)[1];
            timer1s[7] = intTo3Byte(timer1minuteValue)[2];
            timer1s[8] = intTo3Byte(timer1SecondValue)[1];
            timer1s[9] = intTo3Byte(timer1SecondValue)[2];
            // The timer reset frame carries the reset command 0x44 and leaves out timer1s[2] and
            // timer1s[3] (start command and direction), so timer1s still holds 0x54 for Start.
            // Hour, minute and second sit directly after the command, giving 10 bytes in total.
            byte[] timer1Bytes = new byte[10];
            timer1Bytes[0] = timer1s[0];
            timer1Bytes[1] = timer1s[1];
            timer1Bytes[2] = 0x44;
            timer1Bytes[3] = timer1s[4];
            timer1Bytes[4] = timer1s[5];
            timer1Bytes[5] = timer1s[6];
            timer1Bytes[6] = timer1s[7];
            timer1Bytes[7] = timer1s[8];
            timer1Bytes[8] = timer1s[9];
            // The last byte copied is timer1s[10], the frame's 0x09 terminator.
            timer1Bytes[9] = timer1s[10];
            if (tcpSocket.isConnected()) {
                tcpSocket.sendMessage(timer1Bytes);
            }
            if (ble_manager.isConnected()) {
                ble_manager.sendData(timer1Bytes);
            }
        }
    }

    /**
     * Sends a four-byte stop frame: the shared header, command 0x44 and bytes[4]. No handler
     * writes bytes[4], so it still holds the 0x09 terminator. The same frame is sent in either
     * form mode.
     */
    private void trainStopBClick() {
        byte[] stopTimes = new byte[4];
        stopTimes[0] = bytes[0];
        stopTimes[1] = bytes[1];
        stopTimes[2] = 0x44;
        // Reuses the terminator from the shared keypad frame instead of writing 0x09 again.
        stopTimes[3] = bytes[4];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(stopTimes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(stopTimes);
        }
    }

    /**
     * Reads the whole form like trainResetBClick, then starts the selected mode: the training
     * frame with command 0x58, or the full 11-byte timer1s frame.
     */
    private void trainStartBClick() {

        if (cycleET.getText().length() >= 1) {
            cycleValue = Integer.parseInt(cycleET.getText().toString());
        } else {
            cycleValue = 0;
        }
        if (trainTimeMinuteET.getText().length() >= 1) {
            trainTimeMinuteValue = Integer.parseInt(trainTimeMinuteET.getText().toString());
        } else {
            trainTimeMinuteValue = 0;
        }
        if (trainTimeHourET.getText().length() >= 1) {
            trainTimeHourValue = Integer.parseInt(trainTimeHourET.getText().toString());
        } else {
            trainTimeHourValue = 0;
        }
        if (restTimeHourET.getText().length() >= 1) {
            restTimeHourValue = Integer.parseInt(restTimeHourET.getText().toString());
        } else {
            restTimeHourValue = 0;
        }
        if (restTimeMinuteET.getText().length() >= 1) {
            restTimeMinuteValue = Integer.parseInt(restTimeMinuteET.getText().toString());
        } else {
            restTimeMinuteValue = 0;
        }
        if (timer1HourET.getText().length() >= 1) {
            timer1hourValue = Integer.parseInt(timer1HourET.getText().toString());
        } else {
            timer1hourValue = 0;
        }
        if (timer1MinuteET.getText().length() >= 1) {
            timer1minuteValue = Integer.parseInt(timer1MinuteET.getText().toString());
        } else {
            timer1minuteValue = 0;
        }
        if (timer1SecondET.getText().length() >= 1) {
            timer1SecondValue = Integer.parseInt(timer1SecondET.getText().toString());
        } else {
            timer1SecondValue = 0;
        }
        // Training start: cycle, train hours and minutes, rest hours and minutes, each as two
        // digits in trainTimes[3..12].
        if (trainTimeC.isSelected()) {
            // Same layout as the reset frame; only the command byte differs, 0x58 here and 0x52 in
            // trainResetBClick.
            trainTimes[2] = 0x58;
            trainTimes[3] = intTo3Byte(cycleValue)[1];
            trainTimes[4] = intTo3Byte(cycleValue)[2];
            trainTimes[5] = intTo3Byte(trainTimeHourValue)[1];
            trainTimes[6] = intTo3Byte(trainTimeHourValue)[2];
            trainTimes[7] = intTo3Byte(trainTimeMinuteValue)[1];
            trainTimes[8] = intTo3Byte(trainTimeMinuteValue)[2];
            trainTimes[9] = intTo3Byte(restTimeHourValue)[1];
            trainTimes[10] = intTo3Byte(restTimeHourValue)[2];
            trainTimes[11] = intTo3Byte(restTimeMinuteValue)[1];
            trainTimes[12] = intTo3Byte(restTimeMinuteValue)[2];
            if (tcpSocket.isConnected()) {
                tcpSocket.sendMessage(trainTimes);
            }
            if (ble_manager.isConnected()) {
                ble_manager.sendData(trainTimes);
            }
        } else {
            // The command and direction bytes in timer1s[2..3] were set earlier by upCClick,
            // downCClick or timer1CClick; only the time digits are written here.
            timer1s[4] = intTo3Byte(timer1hourValue)[1];
            timer1s[5] = intTo3Byte(timer1hourValue)[2];
            timer1s[6] = intTo3Byte(timer1minuteValue)[1];
            timer1s[7] = intTo3Byte(timer1minuteValue)[2];
            timer1s[8] = intTo3Byte(timer1SecondValue)[1];
            timer1s[9] = intTo3Byte(timer1SecondValue)[2];
            // The whole timer1s array goes out: header, command, direction, three digit pairs and
            // terminator.
            if (tcpSocket.isConnected()) {
                tcpSocket.sendMessage(timer1s);
            }
            if (ble_manager.isConnected()) {
                ble_manager.sendData(timer1s);
            }
        }
    }

    /**
     * Horn: command 0x50 with the sound time field added to 0x30; for example 3 gives 0x33 and an
     * empty field gives 0x30. The result is cast to a byte, so one field value fills exactly one
     * byte.
     */
    private void hornBClick() {
        bytes[2] = 0x50;
        if (soundTimeET.getText().length() >= 1) {
            // Parsed on each press; the field is not saved here, only in onStop.
            bytes[3] = (byte) (Integer.parseInt(soundTimeET.getText().toString()) + 0x30);
        } else {
            bytes[3] = 0x30;
        }
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Writes the three game time values into their fields, zero-padded to two digits (7 becomes
     * "07").
     */
    private void initGameTimeData() {
        // isNewGame is set before the three setText calls and cleared after them, so the watchers
        // installed in initData do not save values that code, not the user, put in the fields.
        isNewGame = true;
        if (gameTimeHourValue < 10) {
            gameTimeHourET.setText("0" + gameTimeHourValue);
        } else {
            gameTimeHourET.setText("" + gameTimeHourValue);
        }
        if (gameTimeMinuteValue < 10) {
            gameTimeMinuteET.setText("0" + gameTimeMinuteValue);
        } else {
            gameTimeMinuteET.setText("" + gameTimeMinuteValue);
        }
        if (gameTimeSecondValue < 10) {
            gameTimeSecondET.setText("0" + gameTimeSecondValue);
        } else {
            gameTimeSecondET.setText("" + gameTimeSecondValue);
        }
        // Cleared only after all three fields are written; each watcher checks it at its own
        // setText.
        isNewGame = false;
    }

    /**
     * Starts a new game: scores and timeouts go to 0, period to 1, and the game time to 0 in
     * count-up or to the stored preset otherwise. It then sends the game time frame and, 30 ms
     * later, the scores frame, and stops any running count.
     */
    private void newGameBClick() {
        gameTimeCL.setVisibility(View.VISIBLE);
        isCount = false;
        sharePreferenceUtil.setIsCount(isCount);
        homeValue = 0;
        guestValue = 0;
        periodValue = 1;
        timeOut1Value = 0;
        timeOut2Value = 0;
        // Count-up always starts from 00:00:00. Count-down, and clock mode too, load GAMEHOUR,
        // GAMEMINUTE and GAMESECOND from storage.
        if (countUpC.isSelected()) {    //正计时
            gameTimeHourValue = 0;
            gameTimeMinuteValue = 0;
            gameTimeSecondValue = 0;
        } else {
            gameTimeHourValue = sharePreferenceUtil.getGAMEHOUR();
            gameTimeMinuteValue = sharePreferenceUtil.getGAMEMINUTE();
            gameTimeSecondValue = sharePreferenceUtil.getGAMESECOND();
        }
        // Fills the fields through the isNewGame guard, so the stored preset is not rewritten.
        initGameTimeData();
        periodT.setText("" + periodValue);
        homeT.setText("" + homeValue);
        guestT.setText("" + guestValue);
        timeOut1T.setText("" + timeOut1Value);
        timeOut2T.setText("" + timeOut2Value);

        /*set game time*/
        data6[2] = 0x44;
        // data6: command 0x44, then hour, minute and second as digit pairs in data6[3..8]; for
        // example 1:05:00 gives '0','1','0','5','0','0'.
        data6[3] = intTo3Byte(gameTimeHourValue)[1];
        data6[4] = intTo3Byte(gameTimeHourValue)[2];
        data6[5] = intTo3Byte(gameTimeMinuteValue)[1];
        data6[6] = intTo3Byte(gameTimeMinuteValue)[2];
        data6[7] = intTo3Byte(gameTimeSecondValue)[1];
        data6[8] = intTo3Byte(gameTimeSecondValue)[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(data6);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(data6);
        }
        // Blocks the calling UI thread for 30 ms, so the two frames are not sent back to back.
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        /*set scores, period and timeouts*/
        data9[2] = 0x42;
        // data9: command 0x42, then home and guest as three digits each (0–999), then period,
        // timeout 1 and timeout 2 as one ones digit each. After a new game that is
        // '0','0','0','0','0','0','1','0','0'.
        data9[3] = intTo3Byte(homeValue)[0];
        data9[4] = intTo3Byte(homeValue)[1];
        data9[5] = intTo3Byte(homeValue)[2];
        data9[6] = intTo3Byte(guestValue)[0];
        data9[7] = intTo3Byte(guestValue)[1];
        data9[8] = intTo3Byte(guestValue)[2];
        // Only the ones digit of the period and timeouts is sent; a value of 12 would go out as
        // '2'.
        data9[9] = intTo3Byte(periodValue)[2];
        data9[10] = intTo3Byte(timeOut1Value)[2];
        data9[11] = intTo3Byte(timeOut2Value)[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(data9);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(data9);
        }
    }

    /**
     * Stops the count and sends the game time now held in the *Value fields, which the last
     * mHandler tick wrote, so the device shows the time at which play stopped. The game time
     * controls are shown again.
     */
    private void pauseBClick() {
        gameTimeCL.setVisibility(View.VISIBLE);
        isCount = false;
        sharePreferenceUtil.setIsCount(isCount);
        /*set game time*/
        data6[2] = 0x44;
        // Same 0x44 frame layout as newGameBClick, with no 30 ms pause and no scores frame after
        // it.
        data6[3] = intTo3Byte(gameTimeHourValue)[1];
        data6[4] = intTo3Byte(gameTimeHourValue)[2];
        data6[5] = intTo3Byte(gameTimeMinuteValue)[1];
        data6[6] = intTo3Byte(gameTimeMinuteValue)[2];
        data6[7] = intTo3Byte(gameTimeSecondValue)[1];
        data6[8] = intTo3Byte(gameTimeSecondValue)[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(data6);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(data6);
        }
    }

    /**
     * Starts the count from the game time now in the fields. It records the wall-clock start and
     * starting value for the selected direction, so mHandler can rebuild the time on each tick and
     * after a restart. It then sends the start frame and sets isCount.
     */
    private void runBClick() {
        gameTimeCL.setVisibility(View.INVISIBLE);
        // An empty field counts as 0, as in the training handlers.
        if (gameTimeHourET.getText().length() >= 1) {
            gameTimeHourValue = Integer.parseInt(gameTimeHourET.getText().toString());
        } else {
            gameTimeHourValue = 0;
        }
        if (gameTimeMinuteET.getText().length() >= 1) {
            gameTimeMinuteValue = Integer.parseInt(gameTimeMinuteET.getText().toString());
        } else {
            gameTimeMinuteValue = 0;
        }
        if (gameTimeSecondET.getText().length() >= 1) {
            gameTimeSecondValue = Integer.parseInt(gameTimeSecondET.getText().toString());
        } else {
            gameTimeSecondValue = 0;
        }
        // The same instant is stored for both directions; only the branch whose mode is selected
        // saves it.
        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added before storing; mHandler subtracts it again
        // before calling getTimeMillis.
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        int nowMinute = cal.get(Calendar.MINUTE);
        int nowSecond = cal.get(Calendar.SECOND);
        // Count-up saves the start time and starting value under the GAMEUP keys and sends command
        // 0x54 with direction 0x31.
        if (countUpC.isSelected()) {
            sharePreferenceUtil.setGAMEUPYEAR(nowYear);
            sharePreferenceUtil.setGAMEUPMONTH(nowMonth);
            sharePreferenceUtil.setGAMEUPDAY(nowDay);
            sharePreferenceUtil.setGAMEUPCOUNTHOUR(nowHour);
            sharePreferenceUtil.setGAMEUPCOUNTMINUTE(nowMinute);
            sharePreferenceUtil.setGAMEUPCOUNTSECOND(nowSecond);
            sharePreferenceUtil.setGAMEUPHOUR(gameTimeHourValue);
            sharePreferenceUtil.setGAMEUPMINUTE(gameTimeMinuteValue);
            sharePreferenceUtil.setGAMEUPSECOND(gameTimeSecondValue);

            // cmd2AndData6: command, direction, then hour, minute and second as digit pairs in
            // [4..9], the same layout as timer1s.
            cmd2AndData6[2] = 0x54;
            cmd2AndData6[3] = 0x31;
            cmd2AndData6[4] = intTo3Byte(gameTimeHourValue)[1];
            cmd2AndData6[5] = intTo3Byte(gameTimeHourValue)[2];
            cmd2AndData6[6] = intTo3Byte(gameTimeMinuteValue)[1];
            cmd2AndData6[7] = intTo3Byte(gameTimeMinuteValue)[2];
            cmd2AndData6[8] = intTo3Byte(gameTimeSecondValue)[1];
            cmd2AndData6[9] = intTo3Byte(gameTimeSecondValue)[2];
            if (tcpSocket.isConnected()) {
                tcpSocket.sendMessage(cmd2AndData6);
            }
            if (ble_manager.isConnected()) {
                ble_manager.sendData(cmd2AndData6);
            }
        }
        // Count-down uses the GAMEDOWN keys and direction 0x32. In clock mode neither branch runs,
        // so nothing is sent, yet isCount is still set.
        if (countDownC.isSelected()) {
            sharePreferenceUtil.setGAMEDOWNYEAR(nowYear);
            sharePreferenceUtil.setGAMEDOWNMONTH(nowMonth);
            sharePreferenceUtil.setGAMEDOWNDAY(nowDay);
            sharePreferenceUtil.setGAMEDOWNCOUNTHOUR(nowHour);
            sharePreferenceUtil.setGAMEDOWNCOUNTMINUTE(nowMinute);
            sharePreferenceUtil.setGAMEDOWNCOUNTSECOND(nowSecond);
            sharePreferenceUtil.setGAMEDOWNHOUR(gameTimeHourValue);
            sharePreferenceUtil.setGAMEDOWNMINUTE(gameTimeMinuteValue);
            sharePreferenceUtil.setGAMEDOWNSECOND(gameTimeSecondValue);
            cmd2AndData6[2] = 0x54;
            cmd2AndData6[3] = 0x32;
            cmd2AndData6[4] = intTo3Byte(gameTimeHourValue)[1];
            cmd2AndData6[5] = intTo3Byte(gameTimeHourValue)[2];
            cmd2AndData6[6] = intTo3Byte(gameTimeMinuteValue)[1];
            cmd2AndData6[7] = intTo3Byte(gameTimeMinuteValue)[2];
            cmd2AndData6[8] = intTo3Byte(gameTimeSecondValue)[1];
            cmd2AndData6[9] = intTo3Byte(gameTimeSecondValue)[2];
            if (tcpSocket.isConnected()) {
                tcpSocket.sendMessage(cmd2AndData6);
            }
            if (ble_manager.isConnected()) {
                ble_manager.sendData(cmd2AndData6);
            }
        }
        // Set last, so mHandler ticks only use the start time once it is stored.
        isCount = true;
        sharePreferenceUtil.setIsCount(isCount);
    }

    /**
     * Home score up: the new value is shown and sent with selector 0x31 in the 0x57 three-digit
     * frame. No upper bound is applied; three digits cover 0–999.
     */
    private void homeUpBClick() {
        homeValue++;
        homeT.setText("" + homeValue);
        cmd2AndData3[2] = 0x57;
        cmd2AndData3[3] = 0x31;
        // All three digits from intTo3Byte are used; for example 7 gives '0','0','7' and 123 gives
        // '1','2','3'.
        cmd2AndData3[4] = intTo3Byte(homeValue)[0];
        cmd2AndData3[5] = intTo3Byte(homeValue)[1];
        cmd2AndData3[6] = intTo3Byte(homeValue)[2];
        sendCMD2AndData3();

    }

    /**
     * Home score down, clamped at 0 so a press at 0 sends '0','0','0' again.
     */
    private void homeDownBClick() {
        homeValue--;
        // Clamping keeps the value at 0 or more, which intTo3Byte needs to give digit bytes.
        if (homeValue < 0) {
            homeValue = 0;
        }
        homeT.setText("" + homeValue);
        cmd2AndData3[2] = 0x57;
        cmd2AndData3[3] = 0x31;
        cmd2AndData3[4] = intTo3Byte(homeValue)[0];
        cmd2AndData3[5] = intTo3Byte(homeValue)[1];
        cmd2AndData3[6] = intTo3Byte(homeValue)[2];
        sendCMD2AndData3();

    }

    /**
     * Six-byte frame for one-digit values: command in [2], field selector in [3], value in [4],
     * terminator in [5]. Period and the two timeout counts write into it.
     */
    byte[] cmd2AndData1 = {0x1f, 0x30, 0x00, 0x00, 0x00, 0x09};

    /**
     * Sends cmd2AndData1 as it stands after the caller has filled bytes [2..4].
     */
    private void sendCMD2AndData1() {
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(cmd2AndData1);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(cmd2AndData1);
        }
    }

    /**
     * Eight-byte frame for three-digit values: command, selector, three digits, terminator. Used
     * for the home and guest scores.
     */
    byte[] cmd2AndData3 = {0x1f, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    /**
     * Eleven-byte frame with command, direction, three digit pairs and terminator, written by
     * runBClick.
     */
    byte[] cmd2AndData6 = {0x1f, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    private void sendCMD2AndData3() {
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(cmd2AndData3);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(cmd2AndData3);
        }
    }

    /**
     * Period up: selector 0x33 and the value added to 0x30, so period 3 goes out as 0x33. No upper
     * bound; above 9 the byte is no longer a digit code.
     */
    private void periodUpBClick() {
        periodValue++;

        periodT.setText("" + periodValue);

        cmd2AndData1[2] = 0x57;
        cmd2AndData1[3] = 0x33;
        // A single byte carries the whole value, unlike the three-digit score frame.
        cmd2AndData1[4] = (byte) (periodValue + 0x30);

        sendCMD2AndData1();
    }

    /**
     * Period down, clamped at 0, sent the same way as periodUpBClick.
     */
    private void periodDownBClick() {
        periodValue--;
        if (periodValue < 0) {
            periodValue = 0;
        }

        periodT.setText("" + periodValue);
        cmd2AndData1[2] = 0x57;
        cmd2AndData1[3] = 0x33;
        cmd2AndData1[4] = (byte) (periodValue + 0x30);

        sendCMD2AndData1();
    }

    /**
     * Guest score up: same frame as the home score but with selector 0x32.
     */
    private void guestUpBClick() {
        guestValue++;

        guestT.setText("" + guestValue);

        cmd2AndData3[2] = 0x57;
        cmd2AndData3[3] = 0x32;
        cmd2AndData3[4] = intTo3Byte(guestValue)[0];
        cmd2AndData3[5] = intTo3Byte(guestValue)[1];
        cmd2AndData3[6] = intTo3Byte(guestValue)[2];

        sendCMD2AndData3();
    }

    /**
     * Guest score down, clamped at 0, selector 0x32.
     */
    private void guestDownBClick() {
        guestValue--;
        if (guestValue < 0) {
            guestValue = 0;
        }
        guestT.setText("" + guestValue);

        cmd2AndData3[2] = 0x57;
        cmd2AndData3[3] = 0x32;
        cmd2AndData3[4] = intTo3Byte(guestValue)[0];
        cmd2AndData3[5] = intTo3Byte(guestValue)[1];
        cmd2AndData3[6] = intTo3Byte(guestValue)[2];

        sendCMD2AndData3();
    }

    /**
     * Timeout 1 up: selector 0x34 in the one-digit frame; for example 2 timeouts goes out as 0x32.
     */
    private void timeout1UpBClick() {
        timeOut1Value++;

        timeOut1T.setText("" + timeOut1Value);

        cmd2AndData1[2] = 0x57;
        cmd2AndData1[3] = 0x34;
        cmd2AndData1[4] = (byte) (timeOut1Value + 0x30);

        sendCMD2AndData1();
    }

    /**
     * Timeout 1 down, clamped at 0.
     */
    private void timeout1DownBClick() {
        timeOut1Value--;
        if (timeOut1Value < 0) {
            timeOut1Value = 0;
        }
        timeOut1T.setText("" + timeOut1Value);

        cmd2AndData1[2] = 0x57;
        cmd2AndData1[3] = 0x34;
        cmd2AndData1[4] = (byte) (timeOut1Value + 0x30);

        sendCMD2AndData1();
    }

    /**
     * Timeout 2 up: selector 0x35 in the one-digit frame.
     */
    private void timeout2UpBClick() {
        timeOut2Value++;

        timeOut2T.setText("" + timeOut2Value);

        cmd2AndData1[2] = 0x57;
        cmd2AndData1[3] = 0x35;
        cmd2AndData1[4] = (byte) (timeOut2Value + 0x30);


        sendCMD2AndData1();
    }

    /**
     * Timeout 2 down, clamped at 0.
     */
    private void timeout2DownBClick() {
        timeOut2Value--;
        if (timeOut2Value < 0) {
            timeOut2Value = 0;
        }
        timeOut2T.setText("" + timeOut2Value);

        cmd2AndData1[2] = 0x57;
        cmd2AndData1[3] = 0x35;
        cmd2AndData1[4] = (byte) (timeOut2Value + 0x30);

        sendCMD2AndData1();
    }

    /**
     * Selects the left side: command 0x43 with 0x31 in the shared keypad frame. The two side
     * buttons are kept exclusive through their selected state.
     */
    private void tolLeftBClick() {
        bytes[2] = 0x43;
        bytes[3] = 0x31;
        tolLeftB.setSelected(true);
        tolRightB.setSelected(false);
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Selects the right side: command 0x43 with 0x32; it clears the left selection.
     */
    private void tolRightBClick() {
        bytes[2] = 0x43;
        bytes[3] = 0x32;
        tolRightB.setSelected(true);
        tolLeftB.setSelected(false);
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Connect button that also disconnects: it first drops BLE, passing a null address. If TCP is
     * connected it closes the link by hand; otherwise it saves host and port and connects with the
     * read timeout typed in.
     */
    private void tryToConnectBClick() {
        // BLE is dropped before TCP is touched, so connecting here leaves TCP as the only link.
        ble_manager.disConnect(null);
        isCloseTcpByHand = false;
        // Pressing while connected closes the link without reconnecting, because disconnectBClick
        // sets isCloseTcpByHand.
        if (tcpSocket.isConnected()) {
            disconnectBClick();
        } else if (portET.getText().length() >= 1 && readTimeOutET.getText().length() >= 1) {
            host = ipET.getText().toString();
            port = Integer.parseInt(portET.getText().toString());
            sharePreferenceUtil.setHOST(host);
            sharePreferenceUtil.setPORT(port);
            // The address and port are stored before the attempt, so onResume and TCP_CLOSED reuse
            // them even if it fails.
            tcpSocket.startConnectServer(host, port, Integer.parseInt(readTimeOutET.getText().toString()));
        }

    }

    /**
     * Marks the close as made by hand before stopping the socket, so the TCP_CLOSED message does
     * not start a reconnect.
     */
    private void disconnectBClick() {
        isCloseTcpByHand = true;
        tcpSocket.stopSocket();
    }

    /**
     * Brightness: command 0x4E with the seek bar position plus 1 added to 0x30; position 0 gives
     * 0x31 and position 4 gives 0x35.
     */
    private void setBrightBClick() {
        bytes[2] = 0x4E;
        // The +1 makes the lowest seek bar position send 1, not 0.
        bytes[3] = (byte) ((seekBar.getProgress() + 1) + 0x30);
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(bytes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(bytes);
        }
    }

    /**
     * Sends the phone's current date and time in adjustTimes (command 0x6D): year, month, day,
     * hour, minute and second, each as two digits in [3..14].
     */
    private void adjustTimeBClick() {
        Calendar cal = Calendar.getInstance();
        // Only the tens and ones digits of the year are sent, because intTo3Byte's hundreds byte
        // ([0]) is skipped.
        adjustTimes[3] = intTo3Byte(cal.get(Calendar.YEAR))[1];
        adjustTimes[4] = intTo3Byte(cal.get(Calendar.YEAR))[2];
        // Calendar.MONTH is zero-based, so 1 is added; the first month goes out as '0','1'.
        adjustTimes[5] = intTo3Byte(cal.get(Calendar.MONTH) + 1)[1];
        adjustTimes[6] = intTo3Byte(cal.get(Calendar.MONTH) + 1)[2];
        adjustTimes[7] = intTo3Byte(cal.get(Calendar.DATE))[1];
        adjustTimes[8] = intTo3Byte(cal.get(Calendar.DATE))[2];
        adjustTimes[9] = intTo3Byte(cal.get(Calendar.HOUR_OF_DAY))[1];
        adjustTimes[10] = intTo3Byte(cal.get(Calendar.HOUR_OF_DAY))[2];
        adjustTimes[11] = intTo3Byte(cal.get(Calendar.MINUTE))[1];
        adjustTimes[12] = intTo3Byte(cal.get(Calendar.MINUTE))[2];
        adjustTimes[13] = intTo3Byte(cal.get(Calendar.SECOND))[1];
        adjustTimes[14] = intTo3Byte(cal.get(Calendar.SECOND))[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(adjustTimes);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(adjustTimes);
        }
    }

    /**
     * Beep settings: command 0x5a with the sound time and advance time, each added to 0x30 to fill
     * one byte.
     */
    private void beepSetBClick() {
        if (soundTimeET.getText().length() >= 1) {
            // For example a sound time of 5 gives 0x35.
            beepSets[3] = (byte) (Integer.parseInt(soundTimeET.getText().toString()) + 0x30);
        } else {
            // An empty field sends 0x00 here, while hornBClick sends 0x30 for an empty field.
            beepSets[3] = 0x00;
        }
        if (advanceTimeET.getText().length() >= 1) {
            beepSets[4] = (byte) (Integer.parseInt(advanceTimeET.getText().toString()) + 0x30);
        } else {
            beepSets[4] = 0x00;
        }

        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(beepSets);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(beepSets);
        }
    }

    /**
     * Sends the SSID field text to the device with command 0x51; an empty field only shows a
     * toast.
     */
    private void apSetBClick() {
        if (ssidET.getText().toString().length() == 0) {
            Toast.makeText(this, "Data can not be null!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The text is encoded as GB2312, so the byte count can differ from the character
                // count.
                byte[] data = ssidET.getText().toString().getBytes("gb2312");
                // Frame length is the data length plus four: two header bytes, the command, the
                // data and the terminator. Five data bytes give a nine-byte frame.
                byte[] msg = new byte[data.length + 4];
                msg[0] = 0x1f;
                msg[1] = 0x30;
                msg[2] = (byte) 0x51;
                msg[msg.length - 1] = 0x09;
                // The data fills msg[3..length-2], between the command and the terminator already
                // written at the end.
                System.arraycopy(data, 0, msg, 3, data.length);
                if (tcpSocket.isConnected()) {
                    tcpSocket.sendMessage(msg);
                }
                if (ble_manager.isConnected()) {
                    ble_manager.sendData(msg);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the training form: its five fields are enabled, the timer fields are disabled, and
     * trainTimes is filled with command 0x58 and the current *Value fields, not the text now in
     * the form.
     */
    private void trainTimeCClick() {
        trainTimeC.setSelected(true);
        timer1C.setSelected(false);
        timer1HourET.setEnabled(false);
        timer1MinuteET.setEnabled(false);
        timer1SecondET.setEnabled(false);
        cycleET.setEnabled(true);
        trainTimeMinuteET.setEnabled(true);
        trainTimeHourET.setEnabled(true);
        restTimeHourET.setEnabled(true);
        restTimeMinuteET.setEnabled(true);
        /*xunlian*/
        trainTimes[2] = 0x58;
        // Same digit-pair layout as trainStartBClick, which rebuilds these bytes from the form
        // before sending.
        trainTimes[3] = intTo3Byte(cycleValue)[1];
        trainTimes[4] = intTo3Byte(cycleValue)[2];
        trainTimes[5] = intTo3Byte(trainTimeHourValue)[1];
        trainTimes[6] = intTo3Byte(trainTimeHourValue)[2];
        trainTimes[7] = intTo3Byte(trainTimeMinuteValue)[1];
        trainTimes[8] = intTo3Byte(trainTimeMinuteValue)[2];
        trainTimes[9] = intTo3Byte(restTimeHourValue)[1];
        trainTimes[10] = intTo3Byte(restTimeHourValue)[2];
        trainTimes[11] = intTo3Byte(restTimeMinuteValue)[1];
        trainTimes[12] = intTo3Byte(restTimeMinuteValue)[2];

    }

    /**
     * Chooses the timer form: timer fields are enabled and training fields disabled. The direction
     * byte is set from whichever of upC or downC is selected.
     */
    private void timer1CClick() {
        trainTimeC.setSelected(false);
        timer1C.setSelected(true);
        timer1HourET.setEnabled(true);
        timer1MinuteET.setEnabled(true);
        timer1SecondET.setEnabled(true);
        cycleET.setEnabled(false);
        trainTimeMinuteET.setEnabled(false);
        trainTimeHourET.setEnabled(false);
        restTimeHourET.setEnabled(false);
        restTimeMinuteET.setEnabled(false);
        // Keeps timer1s in step with the direction checkbox: 0x31 when up is selected, 0x32
        // otherwise.
        if (upC.isSelected()) {
            timer1s[2] = 0x54;
            timer1s[3] = 0x31;
        } else {
            timer1s[2] = 0x54;
            timer1s[3] = 0x32;
        }
    }

    /**
     * Selects upward counting; only timer1s[2..3] change, and the form selection stays as it is.
     */
    private void upCClick() {
        upC.setSelected(true);
        downC.setSelected(false);
        timer1s[2] = 0x54;
        timer1s[3] = 0x31;
    }

    private void downCClick() {
        upC.setSelected(false);
        downC.setSelected(true);
        timer1s[2] = 0x54;
        timer1s[3] = 0x32;
    }

    /**
     * Count-up mode: stored as mode 0, stops any count, zeros the game time, shows it and sends it
     * with command 0x44. The fields stay editable, but count-up mode does not save their contents.
     */
    private void countUpCClick() {
        gameTimeL.setVisibility(View.VISIBLE);
        countUpC.setSelected(true);
        clockC.setSelected(false);
        countDownC.setSelected(false);

        // Both the mode and the stopped state are stored, so initData restores them after a
        // restart.
        isCount = false;
        sharePreferenceUtil.setSCOREBOARDMODE(0);
        sharePreferenceUtil.setIsCount(isCount);
        gameTimeMinuteValue = 0;
        gameTimeSecondValue = 0;
        gameTimeHourValue = 0;
        initGameTimeData();

        // The zeroed time goes out as six '0' digits in data6[3..8].
        data6[2] = 0x44;
        data6[3] = intTo3Byte(gameTimeHourValue)[1];
        data6[4] = intTo3Byte(gameTimeHourValue)[2];
        data6[5] = intTo3Byte(gameTimeMinuteValue)[1];
        data6[6] = intTo3Byte(gameTimeMinuteValue)[2];
        data6[7] = intTo3Byte(gameTimeSecondValue)[1];
        data6[8] = intTo3Byte(gameTimeSecondValue)[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(data6);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(data6);
        }
        gameTimeHourET.setEnabled(true);
        gameTimeSecondET.setEnabled(true);
        gameTimeMinuteET.setEnabled(true);
    }

    /**
     * Clock mode: stored as mode 1, the fields are disabled and loaded with the time of day, and
     * isCount is set so mHandler keeps them in step with the clock. The time is sent with command
     * 0x4D rather than 0x44.
     */
    private void clockCClick() {
        gameTimeL.setVisibility(View.INVISIBLE);
        countUpC.setSelected(false);
        clockC.setSelected(true);
        countDownC.setSelected(false);

        gameTimeHourET.setEnabled(false);
        gameTimeSecondET.setEnabled(false);
        gameTimeMinuteET.setEnabled(false);
        // Hour uses the 24-hour field, so 14:05:09 gives '1','4','0','5','0','9'.
        Calendar cal = Calendar.getInstance();
        gameTimeHourValue = cal.get(Calendar.HOUR_OF_DAY);
        gameTimeMinuteValue = cal.get(Calendar.MINUTE);
        gameTimeSecondValue = cal.get(Calendar.SECOND);
        initGameTimeData();
        // Clock mode counts as running, which also keeps the watchers from saving the fields while
        // mHandler refreshes them.
        isCount = true;
        sharePreferenceUtil.setSCOREBOARDMODE(1);
        sharePreferenceUtil.setIsCount(isCount);

        // 0x4D here distinguishes the clock time from the 0x44 game time frame; the digit layout
        // is the same.
        data6[2] = 0x4D;
        data6[3] = intTo3Byte(gameTimeHourValue)[1];
        data6[4] = intTo3Byte(gameTimeHourValue)[2];
        data6[5] = intTo3Byte(gameTimeMinuteValue)[1];
        data6[6] = intTo3Byte(gameTimeMinuteValue)[2];
        data6[7] = intTo3Byte(gameTimeSecondValue)[1];
        data6[8] = intTo3Byte(gameTimeSecondValue)[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(data6);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(data6);
        }
    }

    /**
     * Count-down mode: stored as mode 2, stops any count, loads the stored preset into the fields
     * and sends it with command 0x44. Later edits to the fields are saved by the watchers.
     */
    private void countDownCClick() {
        gameTimeL.setVisibility(View.VISIBLE);
        countUpC.setSelected(false);
        clockC.setSelected(false);
        countDownC.setSelected(true);

        isCount = false;
        sharePreferenceUtil.setSCOREBOARDMODE(2);
        sharePreferenceUtil.setIsCount(isCount);
        // The preset comes from storage, not from the text now in the fields.
        gameTimeMinuteValue = sharePreferenceUtil.getGAMEMINUTE();
        gameTimeSecondValue = sharePreferenceUtil.getGAMESECOND();
        gameTimeHourValue = sharePreferenceUtil.getGAMEHOUR();
        initGameTimeData();
        gameTimeHourET.setEnabled(true);
        gameTimeSecondET.setEnabled(true);
        gameTimeMinuteET.setEnabled(true);
        data6[2] = 0x44;
        data6[3] = intTo3Byte(gameTimeHourValue)[1];
        data6[4] = intTo3Byte(gameTimeHourValue)[2];
        data6[5] = intTo3Byte(gameTimeMinuteValue)[1];
        data6[6] = intTo3Byte(gameTimeMinuteValue)[2];
        data6[7] = intTo3Byte(gameTimeSecondValue)[1];
        data6[8] = intTo3Byte(gameTimeSecondValue)[2];
        if (tcpSocket.isConnected()) {
            tcpSocket.sendMessage(data6);
        }
        if (ble_manager.isConnected()) {
            ble_manager.sendData(data6);
        }
    }

    /**
     * Just forwards to trainTimeCClick; onClick and the preset buttons select the training form
     * through it.
     */
    private void trainTimeLClick() {
        trainTimeCClick();
    }

    /**
     * Flashes the status bar: the colour is set on the UI thread at once, and a background thread
     * waits 50 ms and then sets it back to transparent. Called for each TIME_RECEIVEDATA message.
     */
    private synchronized void showStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusL.setBackgroundColor(Color.parseColor("#ff488b"));
            }
        });
        // The wait runs on a new thread so the UI thread is not blocked; the reset is handed back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusL.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                });
            }
        }).start();
    }

    /**
     * Shared keypad frame: header, command, value, terminator. Many handlers rewrite [2] and [3];
     * nothing writes [4], and trainStopBClick relies on that.
     */
    byte[] bytes = {0x1f, 0x30, 0x41, 0x00, 0x09};

    /**
     * Fourteen-byte training frame: command in [2], five digit pairs for cycle, train hour and
     * minute, rest hour and minute in [3..12], terminator in [13]. The 0x41 in [3] is overwritten
     * before any send.
     */
    byte[] trainTimes = {0x1f, 0x30, 0x00, 0x41, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    /**
     * Eleven-byte timer frame: command in [2], direction in [3], hour, minute and second pairs in
     * [4..9], terminator in [10].
     */
    byte[] timer1s = {0x1f, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    /**
     * Ten-byte game time frame: command in [2], hour, minute and second pairs in [3..8],
     * terminator in [9].
     */
    byte[] data6 = {0x1f, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    /**
     * Thirteen-byte scores frame: command in [2], three digits each for home and guest in [3..8],
     * one digit each for period and the two timeouts in [9..11], terminator in [12].
     */
    byte[] data9 = {0x1f, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    /**
     * Builds epoch milliseconds from calendar fields, using a zero-based month. Calendar is
     * lenient by default, so out-of-range fields roll over: hour 10 with minute -5 gives 09:55,
     * and seconds of 70 carry into the next minute. mHandler relies on this when it adds or
     * subtracts a game time from a start time.
     */
    long getTimeMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // cal.set keeps the current milliseconds unless they are cleared, which the next line does
        // so results do not jitter between calls.
        cal.set(year, month, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * Runs on the thread that creates the activity. TIME_HANDLER recomputes the game time from
     * stored start values instead of counting ticks, so missed ticks or a restart do not drift the
     * display.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_HANDLER:
                    // Ticks do nothing unless the scoreboard is shown and a count runs.
                    if (isScoreBoard && isCount) {
                        long nowData = System.currentTimeMillis();
                        // Count-up: start = run time minus the starting value, and shown value =
                        // now minus start. Example: Run at 10:00:00 with 00:05:00 gives a start of
                        // 09:55:00, so at 10:01:30 the display shows 00:06:30.
                        if (countUpC.isSelected()) {

                            // Month is stored one-based and turned back to zero-based for
                            // getTimeMillis.
                            int beginY = sharePreferenceUtil.getGAMEUPYEAR();
                            int beginMo = sharePreferenceUtil.getGAMEUPMONTH() - 1;
                            int beginD = sharePreferenceUtil.getGAMEUPDAY();
                            // The difference can be negative, for example 3 - 5 minutes;
                            // Calendar's lenient rollover borrows from the hour or the day.
                            int beginH = sharePreferenceUtil.getGAMEUPCOUNTHOUR() - sharePreferenceUtil.getGAMEUPHOUR();
                            int beginM = sharePreferenceUtil.getGAMEUPCOUNTMINUTE() - sharePreferenceUtil.getGAMEUPMINUTE();
                            int beginS = sharePreferenceUtil.getGAMEUPCOUNTSECOND() - sharePreferenceUtil.getGAMEUPSECOND();
                            long beginTimeMillis = getTimeMillis(beginY, beginMo, beginD, beginH, beginM, beginS);
                            // The absolute value keeps the result positive even if the clock goes
                            // back past the start.
                            long distanceTimeMillis = Math.abs(nowData - beginTimeMillis);  //两个时间差的绝对值
                            long dayTime = 1000 * 60 * 60 * 24; //24小时
                            long hourTime = 1000 * 60 * 60;
                            long minuteTime = 1000 * 60;
                            long secondTime = 1000;
                            // Whole days are folded back into hours below, so 26 elapsed hours
                            // show as 26, not as 1 day and 2 hours.
                            long day = distanceTimeMillis / dayTime;//相隔多少天
                            long hour = (distanceTimeMillis / hourTime) - day * 24; //相隔小时刨除整数天后剩余的小时
                            long minute = (distanceTimeMillis / minuteTime) - day * 60 * 24 - hour * 60;    //相隔分钟部分包含天、小时后剩余的分钟
                            long second = (distanceTimeMillis / secondTime) - day * 60 * 60 * 24 - hour * 60 * 60 - minute * 60;
                            gameTimeHourValue = (int) (day * 24 + hour);
                            gameTimeMinuteValue = (int) minute;
                            gameTimeSecondValue = (int) second;
                            // Stops at 99:59:59 or more and returns without redrawing, so the last
                            // shown value stays.
                            if (gameTimeHourValue >= 99 && gameTimeSecondValue >= 59 && gameTimeMinuteValue >= 59) {
                                isCount = false;
                                return;
                            }
                        }
                        // Count-down: end = run time plus the remaining value, and shown value =
                        // end + 1 s − now. Run at 10:00:00 with 00:10:00 gives an end of 10:10:00;
                        // at 10:09:59.5 the difference is 1500 ms, shown as 00:00:01.
                        if (countDownC.isSelected()) {
                            int beginY = sharePreferenceUtil.getGAMEDOWNYEAR();
                            int beginMo = sharePreferenceUtil.getGAMEDOWNMONTH() - 1;
                            int beginD = sharePreferenceUtil.getGAMEDOWNDAY();
                            // Adding can overflow a field, for example 50 + 20 minutes; lenient
                            // Calendar carries it into the hour.
                            int beginH = sharePreferenceUtil.getGAMEDOWNCOUNTHOUR() + sharePreferenceUtil.getGAMEDOWNHOUR();
                            int beginM = sharePreferenceUtil.getGAMEDOWNMINUTE() + sharePreferenceUtil.getGAMEDOWNCOUNTMINUTE();
                            int beginS = sharePreferenceUtil.getGAMEDOWNSECOND() + sharePreferenceUtil.getGAMEDOWNCOUNTSECOND();
                            long beginTimeMillis = getTimeMillis(beginY, beginMo, beginD, beginH, beginM, beginS);
                            // The extra 1000 ms makes the display show a second until it has fully
                            // passed, so 00:00:00 appears only in the last second before the end.
                            long distanceTimeMillis = beginTimeMillis + 1000 - nowData;
                            // Past the end plus one second the count stops, and the method returns
                            // without redrawing.
                            if (distanceTimeMillis < 0) {
                                isCount = false;
                                return;
                            }
                            long dayTime = 1000 * 60 * 60 * 24; //24小时
                            long hourTime = 1000 * 60 * 60;
                            long minuteTime = 1000 * 60;
                            long secondTime = 1000;
                            long day = distanceTimeMillis / dayTime;//相隔多少天
                            long hour = (distanceTimeMillis / hourTime) - day * 24; //相隔小时刨除整数天后剩余的小时
                            long minute = (distanceTimeMillis / minuteTime) - day * 60 * 24 - hour * 60;    //相隔分钟部分包含天、小时后剩余的分钟
                            long second = (distanceTimeMillis / secondTime) - day * 60 * 60 * 24 - hour * 60 * 60 - minute * 60;
                            gameTimeHourValue = (int) (day * 24 + hour);
                            gameTimeMinuteValue = (int) minute;
                            gameTimeSecondValue = (int) second;
                            // Reaching exactly 00:00:00 stops the count, but this tick still
                            // redraws the zeros.
                            if (gameTimeSecondValue == 0 && gameTimeMinuteValue == 0 && gameTimeHourValue == 0) {
                                isCount = false;
                            }
                        }
                        // Clock mode just shows the time of day on each tick.
                        if (clockC.isSelected()) {
                            Calendar cal = Calendar.getInstance();
                            gameTimeHourValue = cal.get(Calendar.HOUR_OF_DAY);
                            gameTimeMinuteValue = cal.get(Calendar.MINUTE);
                            gameTimeSecondValue = cal.get(Calendar.SECOND);
                        }
                        // Redraws all three fields. This sets isNewGame first, so the text
                        // watchers do not treat the update as user input.
                        initGameTimeData();
                    }
                    break;
                case TIME_RECEIVEDATA:
                    showStatus();
                    break;
                // Reconnects with read timeout 0 unless the close was made by hand, and colours
                // the address field to mark the link down.
                case TCP_CLOSED:
                    // isCloseTcpByHand comes from disconnectBClick, which the connect button and
                    // the BLE list tap both use.
                    if (!isCloseTcpByHand) {
                        if (!tcpSocket.isConnected()) {
                            tcpSocket.startConnectServer(host, port, 0);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipET.setTextColor(Color.parseColor("#ff488b"));
                        }
                    });
                    break;
                // A successful connect clears the by-hand flag, so a later drop reconnects again,
                // and turns the address field green.
                case TCP_CONNECTED:
                    isCloseTcpByHand = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipET.setTextColor(Color.rgb(0, 255, 0));
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared socket instance, assigned in onCreate before any handler uses it.
     */
    private ControlTcpSocket tcpSocket;

    /**
     * Sixteen-byte time frame: command 0x6D in [2], six digit pairs in [3..14], terminator in
     * [15].
     */
    byte[] adjustTimes = {0x1f, 0x30, 0x6D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};

    /**
     * Six-byte beep frame: command 0x5a in [2], sound and advance bytes in [3] and [4], terminator
     * in [5].
     */
    byte[] beepSets = {0x1f, 0x30, 0x5a, 0x00, 0x00, 0x09};

    /**
     * Lets other code post the message codes above to this activity's handler.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Splits a value into hundreds, tens and ones, each added to 0x30: 47 gives 0x30, 0x34, 0x37.
     * For 0–999 each byte is a digit code; callers take only [1] and [2] for two-digit fields.
     */
    private byte[] intTo3Byte(int t) {
        byte[] bs = new byte[3];
        bs[0] = (byte) ((t / 100) + 0x30);
        bs[1] = (byte) (((t % 100) / 10) + 0x30);
        bs[2] = (byte) (((t % 100) % 10) + 0x30);
        return bs;
    }

    /**
     * Returns the current network name with its surrounding quotes removed. A name without quotes,
     * or of two characters or fewer, gives an empty string.
     */
    private String getSSid() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssId = wifiInfo.getSSID();
                // The length check makes sure there is at least one character between the quotes
                // before they are stripped.
                if (ssId.length() > 2 && ssId.charAt(0) == '"' && ssId.charAt(ssId.length() - 1) == '"') {
                    return ssId.substring(1, ssId.length() - 1);
                }
            }
        }
        return "";
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops TimerService, which onResume starts again.
        TimerService.stopService();
        // Saves the training, timer and score values as they are in the *Value fields. Game time
        // is not saved here; the watchers save it. Host and port are saved by tryToConnectBClick.
        sharePreferenceUtil.setCycle(cycleValue);
        sharePreferenceUtil.setTrainHour(trainTimeHourValue);
        sharePreferenceUtil.setTrainMinute(trainTimeMinuteValue);
        sharePreferenceUtil.setRestHour(restTimeHourValue);
        sharePreferenceUtil.setRestMinute(restTimeMinuteValue);
        sharePreferenceUtil.setTIMER1HOUR(timer1hourValue);
        sharePreferenceUtil.setTIMER1MINUTE(timer1minuteValue);
        sharePreferenceUtil.setTIMER1SECOND(timer1SecondValue);
        sharePreferenceUtil.setHOME(homeValue);
        sharePreferenceUtil.setPERIOD(periodValue);
        sharePreferenceUtil.setGUEST(guestValue);
        sharePreferenceUtil.setTIMEOUT1(timeOut1Value);
        sharePreferenceUtil.setTIMEOUT2(timeOut2Value);
        // Sound and advance times are saved only when their fields are not empty, so clearing a
        // field keeps the old stored value.
        if (soundTimeET.getText().length() >= 1) {
            sharePreferenceUtil.setSOUNDTIME(Integer.parseInt(soundTimeET.getText().toString()));
        }
        if (advanceTimeET.getText().length() >= 1) {
            sharePreferenceUtil.setADVANCETIME(Integer.parseInt(advanceTimeET.getText().toString()));
        }
    }
}
