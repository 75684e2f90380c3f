/*
 * Brings the stored preferences up to the current layout on each start. migrate first counts the
 * launch, then works out which layout the stored data follows, runs in order every step whose
 * threshold that version is below, and finally records the installed version code so the steps do
 * not run again. Legacy-named stores are copied into the short-key stores "s", "br" and "lg" and
 * then cleared. Every write goes through commit, so each step is on disk before the next step
 * reads it.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Migrates user's preferences to the most recent version.
 */
public class PreferencesMigrator {

    /**
     * Migrates user's preferences to the most recent version.
     *
     * @param context Communications channel to the services
     */
    public static void migrate(Context context) {

        // record launch
        recordLaunch(context);

        // get version code
        int migratedVersionCode = getStoredVersion(context);

        // Migration steps run only when getStoredVersion reports a version; -1 skips straight to
        // storing the current one.
        if (migratedVersionCode != -1) {

            // The checks are cumulative: a stored version of 0 runs all three steps, while 9 runs
            // only migrateLegacyNames and removeObsoletePrefs. This step must come first because
            // it writes the name under "brn", which migrateLegacyNames then renames.
            if (migratedVersionCode < 9) {
                migrateLegacySettings(context);
            }

            if (migratedVersionCode < 10) {
                migrateLegacyNames(context);
            }

            if (migratedVersionCode < 21) {
                removeObsoletePrefs(context);
            }

            // Startup-message keys are dropped whenever the installed version code differs from
            // the stored one, whether or not any step above ran.
            if (Util.getVersionCode(context) != migratedVersionCode){
                removeStartupMessageKeys(context);
            }
        }

        // Runs on every launch, including when no step ran, so the next launch compares against
        // the version that is installed now.
        storeVersionCode(context);
    }

    private static void removeObsoletePrefs(Context context) {
        // Applies to any stored version below 21; removing a key that is absent has no effect.
        context.getSharedPreferences("s", Context.MODE_PRIVATE).edit()
                .remove("luo")
                .remove("p")
                .commit();
    }

    private static void migrateLegacyNames(Context context) {

        // migrate last name
        SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        // Moves the name that migrateLegacySettings stored under "brn" to "br_un", the key
        // ScoresSubmitActivity reads and writes for the player's name.
        String lastName = prefs.getString("brn", null);
        if (lastName != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("br_un", lastName);
            editor.remove("brn");

            editor.commit();
        }

        // clear last game
        prefs = context.getSharedPreferences("lg", Context.MODE_PRIVATE);
        // The saved game in "lg" is cleared for every version below 10. Starting from 0, this
        // includes the data migrateLegacySettings has just copied there.
        prefs.edit().clear().commit();
    }

    private static void migrateLegacySettings(Context context) {

        // migrate best results
        SharedPreferences br = context.getSharedPreferences("SETTINGS_BEST_RESULTS", Context.MODE_PRIVATE);
        // Runs only when the old best-results store has any entries. Each key below is copied only
        // if present, which is detected through the null or -1 defaults.
        if (!br.getAll().isEmpty()){
            SharedPreferences s = context.getSharedPreferences("s", Context.MODE_PRIVATE);
            // Index 0 edits the main store "s" and index 1 the best-results store "br". Both are
            // committed together once all keys are staged.
            SharedPreferences[] array = new SharedPreferences[]{s, context.getSharedPreferences("br", Context.MODE_PRIVATE)};
            SharedPreferences.Editor[] editorArray = new SharedPreferences.Editor[]{s.edit(), array[1].edit()};

            SharedPreferences.Editor editor = editorArray[0];
            // Only a disabled help-on-startup flag is carried over, as "sh" false; the default of
            // true is never written.
            if (!br.getBoolean("HELP_ON_STARTUP", true)) {
                editor.putBoolean("sh", false);
            }

            // launch count
            int lastLaunch = br.getInt("NUMBER_OF_LAUNCHES", 0);
            // Copying the old launch count overwrites the "lc" value that recordLaunch wrote
            // earlier in this same migrate call.
            if (lastLaunch > 0) {
                editor.putInt("lc", lastLaunch);
            }

            if (br.getBoolean("RATEIT_OFFER", false)){
                editor.putBoolean("wro", true);
            }

            // last name
            String lastName = br.getString("LAST_NAME", null);
            if (lastName != null){
                editor.putString("brn", lastName);
            }

            editor = editorArray[1];

            // bg
            String bgName = br.getString("BG_NAME", null);
            if (bgName != null){
                editor.putString("bn", bgName);
            }
            int bgTime = br.getInt("BG_TIME", -1);
            if (bgTime != -1){
                // Times are scaled by 1000 when copied, so a stored 95 becomes 95000; -1 marks a
                // value that is absent.
                editor.putInt("bt", bgTime * 1000);
            }

            // im
            String imName = br.getString("IM_NAME", null);
            if (imName != null){
                editor.putString("im", imName);
            }
            int imTime = br.getInt("IM_TIME", -1);
            if (imTime != -1){
                editor.putInt("it", imTime * 1000);
            }

            // ex
            String exName = br.getString("EX_NAME", null);
            if (exName != null){
                editor.putString("en", exName);
            }
            int exTime = br.getInt("EX_TIME", -1);
            if (exTime != -1){
                editor.putInt("et", exTime * 1000);
            }

            // Nothing is committed before this point, so an exception while staging leaves the old
            // store untouched, and migrate stops before storing the version.
            for (SharedPreferences.Editor e: editorArray) {
                e.commit();
            }

            // Clearing the old store keeps getStoredVersion from reporting version 0 for it again.
            br.edit().clear().commit();
        }

        // migrate last game
        SharedPreferences lg = context.getSharedPreferences("MINESWEEPER_SETTINGS_GAME", Context.MODE_PRIVATE);
        // The old saved-game store is copied key by key into "lg" under short keys, then cleared
        // in the same way.
        if (!lg.getAll().isEmpty()){
            SharedPreferences.Editor editor = context.getSharedPreferences("lg", Context.MODE_PRIVATE).edit();

            int width = lg.getInt("WIDTH", -1);
            if (width != -1){
                editor.putInt("w", width);
            }
            int height = lg.getInt("HEIGHT", -1);
            if (height != -1){
                editor.putInt("h", height);
            }
            int mines = lg.getInt("MINES_COUNT", -1);
            if (mines != -1){
                editor.putInt("mc", mines);
            }
            int zoom = lg.getInt("CELL_SIZE_INDEX", -1);
            if (zoom != -1){
                editor.putInt("zi", zoom);
            }

            editor.commit();

            lg.edit().clear().commit();
        }
    }

    private static int getStoredVersion(Context context) {

        // This is the code storeVersionCode saved on the previous launch, or -1 if none was ever
        // stored.
        int migratedVersionCode = context.getSharedPreferences("s", Context.MODE_PRIVATE).getInt("vc", -1);

        // Without a stored code, the version is inferred from which stores hold data.
        if (migratedVersionCode == -1){

            // check legacy settings are clear
            if (!context.getSharedPreferences("SETTINGS_BEST_RESULTS", Context.MODE_PRIVATE).getAll().isEmpty()
                    || !context.getSharedPreferences("MINESWEEPER_SETTINGS_GAME", Context.MODE_PRIVATE).getAll().isEmpty()
                    ) {
                // Any legacy-named store with entries means the oldest layout, so returning 0
                // makes migrate run every step.
                return 0;
            }

            // preferences exist without a stored version code
            if (!context.getSharedPreferences("s", Context.MODE_PRIVATE).getAll().isEmpty()){
                // Data in "s" without "vc" is treated as version 9. recordLaunch writes to "s"
                // before this check, so "s" already holds at least "lc" by now.
                return 9;
            }
        }

        // Otherwise this is the stored code, or -1 if the code was missing and every store checked
        // was empty.
        return migratedVersionCode;
    }

    private static void storeVersionCode(Context context) {
        // The installed version code from Util.getVersionCode is recorded as the layout the stored
        // data now matches.
        context.getSharedPreferences("s", Context.MODE_PRIVATE).edit()
                .putInt("vc", Util.getVersionCode(context))
                .commit();
    }

    private static void removeStartupMessageKeys(Context context){

        // app config
        SharedPreferences configPrefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // Both removals are guarded by contains, so no commit happens when the key is absent.
        if (configPrefs.contains("STARTUP_MESSAGE")){
            configPrefs.edit().remove("STARTUP_MESSAGE").commit();
        }

        // regular settings
        SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        if (prefs.contains("lsm")){
            prefs.edit().remove("lsm").commit();
        }
    }

    /**
     * Increment launch count value.
     */
    private static void recordLaunch(Context context) {

        // Each call counts one launch in "lc" of store "s"; migrate calls this before anything
        // else.
        SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int launchCount = prefs.getInt("lc", 0);
        editor.putInt("lc", launchCount + 1);

        // first launch
        if (!prefs.contains("iid")){
            Random r = new Random();
            editor.putLong("iid", r.nextLong());
            editor.putLong("idt", System.currentTimeMillis() / 1000);
        }

        // A single commit writes the count and, on the first launch, the id and the time together.
        editor.commit();
    }
}
