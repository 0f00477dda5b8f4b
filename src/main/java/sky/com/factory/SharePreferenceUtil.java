/*
 * Keeps the app's settings and scoreboard state in one private preference file, with each value
 * under its own key. Every setter makes its own edit and calls apply, so the next getter sees the
 * new value at once while the disk write happens later. A group such as hour, minute and second is
 * therefore saved one key at a time, not as one unit. Getters return a default when a key was
 * never written: HOST and PORT have their own defaults, ISCOUNT is false and every other int is 0.
 */
package sky.com.factory;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and scoreboard state, one SharedPreferences key each.
 */
public class SharePreferenceUtil {

    /**
     * Every instance opens this same file. Within one process getSharedPreferences returns the
     * same object for the same name, so a value set through one instance is read through another.
     * StartTest relies on this when it writes values before the activity starts.
     */
    private static final String NAME = "factory";

    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context) {
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * defValue is returned only when the key is absent. If the key holds a value of another type,
     * SharedPreferences throws ClassCastException instead of falling back.
     */
    private int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /**
     * apply changes the in-memory map before it returns and writes to disk in the background,
     * reporting no failure. Two setters called in a row are two separate edits.
     */
    private void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * The stored text is returned as it was given. A host that was never set reads as this
     * default.
     */
    public String getHOST() {
        return sp.getString("HOST", "192.168.1.100");
    }

    public void setHOST(String host) {
        sp.edit().putString("HOST", host).apply();
    }

    /**
     * False until setIsCount has stored a value.
     */
    public boolean getIsCount() {
        return sp.getBoolean("ISCOUNT", false);
    }

    public void setIsCount(boolean isCount) {
        sp.edit().putBoolean("ISCOUNT", isCount).apply();
    }

    /**
     * PORT is the only int here whose default is not 0.
     */
    public int getPORT() {
        return getInt("PORT", 50000);
    }

    public void setPORT(int value) {
        putInt("PORT", value);
    }

    /**
     * From here on, an unset key and a stored 0 read the same, so a caller can't tell them apart.
     */
    public int getCycle() {
        return getInt("CYCLE", 0);
    }

    public void setCycle(int value) {
        putInt("CYCLE", value);
    }

    public int getTrainHour() {
        return getInt("TRAINHOUR", 0);
    }

    public void setTrainHour(int value) {
        putInt("TRAINHOUR", value);
    }

    public int getTrainMinute() {
        return getInt("TRAINMINUTE", 0);
    }

    public void setTrainMinute(int value) {
        putInt("TRAINMINUTE", value);
    }

    /**
     * The getter and setter names say Rest, but the key is RESETHOUR, and RESETMINUTE below. The
     * key string is what identifies the saved value, so editing it would leave values saved by
     * earlier runs unread.
     */
    public int getRestHour() {
        return getInt("RESETHOUR", 0);
    }

    public void setRestHour(int value) {
        putInt("RESETHOUR", value);
    }

    public int getRestMinute() {
        return getInt("RESETMINUTE", 0);
    }

    public void setRestMinute(int value) {
        putInt("RESETMINUTE", value);
    }

    public int getTIMER1HOUR() {
        return getInt("TIMER1HOUR", 0);
    }

    public void setTIMER1HOUR(int value) {
        putInt("TIMER1HOUR", value);
    }

    public int getTIMER1MINUTE() {
        return getInt("TIMER1MINUTE", 0);
    }

    public void setTIMER1MINUTE(int value) {
        putInt("TIMER1MINUTE", value);
    }

    public int getTIMER1SECOND() {
        return getInt("TIMER1SECOND", 0);
    }

    public void setTIMER1SECOND(int value) {
        putInt("TIMER1SECOND", value);
    }

    public int getGAMEHOUR() {
        return getInt("GAMEHOUR", 0);
    }

    public void setGAMEHOUR(int value) {
        putInt("GAMEHOUR", value);
    }

    public int getGAMEMINUTE() {
        return getInt("GAMEMINUTE", 0);
    }

    public void setGAMEMINUTE(int value) {
        putInt("GAMEMINUTE", value);
    }

    public int getGAMESECOND() {
        return getInt("GAMESECOND", 0);
    }

    public void setGAMESECOND(int value) {
        putInt("GAMESECOND", value);
    }

    public int getHOME() {
        return getInt("HOME", 0);
    }

    public void setHOME(int value) {
        putInt("HOME", value);
    }

    public int getPERIOD() {
        return getInt("PERIOD", 0);
    }

    public void setPERIOD(int value) {
        putInt("PERIOD", value);
    }

    public int getGUEST() {
        return getInt("GUEST", 0);
    }

    public void setGUEST(int value) {
        putInt("GUEST", value);
    }

    /**
     * Both timeout counts are stored under FOL1 and FOL2, not under their method names.
     */
    public int getTIMEOUT1() {
        return getInt("FOL1", 0);
    }

    public void setTIMEOUT1(int value) {
        putInt("FOL1", value);
    }

    public int getTIMEOUT2() {
        return getInt("FOL2", 0);
    }

    public void setTIMEOUT2(int value) {
        putInt("FOL2", value);
    }

    public int getSOUNDTIME() {
        return getInt("SOUNDTIME", 0);
    }

    public void setSOUNDTIME(int value) {
        putInt("SOUNDTIME", value);
    }

    /**
     * ADVANCETIME is read and written under the key ADJUSTTIME.
     */
    public int getADVANCETIME() {
        return getInt("ADJUSTTIME", 0);
    }

    public void setADVANCETIME(int value) {
        putInt("ADJUSTTIME", value);
    }

    /**
     * Stored as a plain int. In StartTest a saved 2 makes the app select the count-down control at
     * start.
     */
    public int getSCOREBOARDMODE() {
        return getInt("SCOREBOARDMODE", 0);
    }

    public void setSCOREBOARDMODE(int value) {
        putInt("SCOREBOARDMODE", value);
    }

    /**
     * The GAMEUP keys and the GAMEDOWN keys below form two separate sets. Count-up and count-down
     * therefore each keep their own saved times, and saving one set never overwrites the other.
     */
    public int getGAMEUPYEAR() {
        return getInt("GAMEUPYEAR", 0);
    }

    public void setGAMEUPYEAR(int value) {
        putInt("GAMEUPYEAR", value);
    }

    public int getGAMEUPMONTH() {
        return getInt("GAMEUPMONTH", 0);
    }

    public void setGAMEUPMONTH(int value) {
        putInt("GAMEUPMONTH", value);
    }

    public int getGAMEUPDAY() {
        return getInt("GAMEUPDAY", 0);
    }

    public void setGAMEUPDAY(int value) {
        putInt("GAMEUPDAY", value);
    }

    public int getGAMEUPCOUNTHOUR() {
        return getInt("GAMEUPCOUNTHOUR", 0);
    }

    public void setGAMEUPCOUNTHOUR(int value) {
        putInt("GAMEUPCOUNTHOUR", value);
    }

    public int getGAMEUPCOUNTMINUTE() {
        return getInt("GAMEUPCOUNTMINUTE", 0);
    }

    public void setGAMEUPCOUNTMINUTE(int value) {
        putInt("GAMEUPCOUNTMINUTE", value);
    }

    public int getGAMEUPCOUNTSECOND() {
        return getInt("GAMEUPCOUNTSECOND", 0);
    }

    public void setGAMEUPCOUNTSECOND(int value) {
        putInt("GAMEUPCOUNTSECOND", value);
    }

    public int getGAMEUPHOUR() {
        return getInt("GAMEUPHOUR", 0);
    }

    public void setGAMEUPHOUR(int value) {
        putInt("GAMEUPHOUR", value);
    }

    public int getGAMEUPMINUTE() {
        return getInt("GAMEUPMINUTE", 0);
    }

    public void setGAMEUPMINUTE(int value) {
        putInt("GAMEUPMINUTE", value);
    }

    public int getGAMEUPSECOND() {
        return getInt("GAMEUPSECOND", 0);
    }

    public void setGAMEUPSECOND(int value) {
        putInt("GAMEUPSECOND", value);
    }

    /**
     * This set mirrors the GAMEUP keys one for one. Each setter stores a single key, so a caller
     * that saves a whole time must call every setter it needs.
     */
    public int getGAMEDOWNYEAR() {
        return getInt("GAMEDOWNYEAR", 0);
    }

    public void setGAMEDOWNYEAR(int value) {
        putInt("GAMEDOWNYEAR", value);
    }

    public int getGAMEDOWNMONTH() {
        return getInt("GAMEDOWNMONTH", 0);
    }

    public void setGAMEDOWNMONTH(int value) {
        putInt("GAMEDOWNMONTH", value);
    }

    public int getGAMEDOWNDAY() {
        return getInt("GAMEDOWNDAY", 0);
    }

    public void setGAMEDOWNDAY(int value) {
        putInt("GAMEDOWNDAY", value);
    }

    public int getGAMEDOWNCOUNTHOUR() {
        return getInt("GAMEDOWNCOUNTHOUR", 0);
    }

    public void setGAMEDOWNCOUNTHOUR(int value) {
        putInt("GAMEDOWNCOUNTHOUR", value);
    }

    public int getGAMEDOWNCOUNTMINUTE() {
        return getInt("GAMEDOWNCOUNTMINUTE", 0);
    }

    public void setGAMEDOWNCOUNTMINUTE(int value) {
        putInt("GAMEDOWNCOUNTMINUTE", value);
    }

    public int getGAMEDOWNCOUNTSECOND() {
        return getInt("GAMEDOWNCOUNTSECOND", 0);
    }

    public void setGAMEDOWNCOUNTSECOND(int value) {
        putInt("GAMEDOWNCOUNTSECOND", value);
    }

    public int getGAMEDOWNHOUR() {
        return getInt("GAMEDOWNHOUR", 0);
    }

    public void setGAMEDOWNHOUR(int value) {
        putInt("GAMEDOWNHOUR", value);
    }

    public int getGAMEDOWNMINUTE() {
        return getInt("GAMEDOWNMINUTE", 0);
    }

    public void setGAMEDOWNMINUTE(int value) {
        putInt("GAMEDOWNMINUTE", value);
    }

    /**
     * Like every other getter here, this returns 0 until the matching setter has run.
     */
    public int getGAMEDOWNSECOND() {
        return getInt("GAMEDOWNSECOND", 0);
    }

    public void setGAMEDOWNSECOND(int value) {
        putInt("GAMEDOWNSECOND", value);
    }
}
