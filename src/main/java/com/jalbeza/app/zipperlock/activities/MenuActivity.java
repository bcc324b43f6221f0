/*
 * Drives the settings screen of a zipper-style lock screen. It keeps every choice in the
 * "menu-prefs" shared preferences and copies the values the lock screen needs into the Preferences
 * helper. The zipper, pendant and background lists are rebuilt from resource arrays, and each
 * locked item is shown under an "Unlock …" label. Picking a locked label puts the previous value
 * back, then offers a rewarded ad or an app invite. When that succeeds, a boolean named after the
 * label is stored, the list is rebuilt and the wanted value is selected. Two special background
 * values open a gallery picker or a content activity. onResume tears down and rebuilds the whole
 * screen, and onPause/onResume pair the change listener.
 */
package com.jalbeza.app.zipperlock.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.ActionAdRewardListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsTask;
import com.camocode.android.crosspromo.OnCrossClickListener;
import com.camocode.android.crosspromo.OnCrossViewListener;
import com.camocode.android.crosspromo.domain.LinkedAd;
import com.jalbeza.app.zipperlock.Const;
import com.jalbeza.app.zipperlock.R;
import com.jalbeza.app.zipperlock.domain.UnlockObject;
import com.jalbeza.app.zipperlock.helpers.Preferences;
import com.jalbeza.app.zipperlock.helpers.StorageHelper;
import com.jalbeza.app.zipperlock.preferences.CustomBackgroundsListPreference;
import com.jalbeza.app.zipperlock.preferences.CustomListPreference;
import com.jalbeza.app.zipperlock.services.ApplicationService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Main preference activity

public class MenuActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Const {
    /**
     * The "menu-prefs" store, set in initPreferences. It holds the list values as well as the
     * "Unlock …" booleans and "LAST_UNLOCK". Every initialize method reads it, so it must be set
     * before any of them run.
     */
    SharedPreferences sharedPreferences;

    /**
     * Bound by ButterKnife in initPreferences once setContentView has inflated the layout.
     * enableAdmob shows it only after a banner loads and hides it again if loading fails.
     */
    @BindView(R.id.bannerContainer)
    RelativeLayout bannerContainer;

    /**
     * The checked state is read from "prefs_set_lock_screen", and each change is copied into the
     * helper key "lock_screen".
     */
    CheckBoxPreference checkboxPreferenceSetLockScreen;
    CheckBoxPreference checkboxPreferenceSetSound;

    /**
     * The invite button, when set up, is removed from this category if Google Play services are
     * unavailable.
     */
    PreferenceCategory preferenceCategoryGeneral;
    PreferenceCategory preferenceCategoryEffects;
    Preference preferenceButtonPreview;
    Preference preferenceButtonInvite;

    /**
     * Assigned only in initializeBackgroundPrefs, and onCreate does not call that method. It stays
     * null until onResume or an invite result has run.
     */
    CustomBackgroundsListPreference backgroundPreference;
    /**
     * Assigned only in initializeGalleryPrefs, which runs from onResume. It is enabled only while
     * "background21" is the selected background.
     */
    Preference preferenceGalleryBackground;
    CustomListPreference pendantsPreference;
    CustomListPreference zippersPreference;

    /**
     * Created first in onCreate. It serves rewarded ads, the banner and the back-press
     * interstitial, and gets the lifecycle calls from onResume, onPause and onDestroy.
     */
    private AdsManager adsManager;
    /**
     * Value of each list just before its dialog opened, captured by that list's click listener.
     * When a locked label is chosen, the list is set back to this value, which stays null until
     * the list has been clicked.
     */
    private String currentValuePendant;
    private String currentValueBack;
    private String currentValueZipper;
    /**
     * The unlock waiting for the invite result, request code 2344. It holds either a
     * CustomListPreference or a CustomBackgroundsListPreference and leaves the other null, and
     * onActivityResult uses whichever is non-null.
     */
    private UnlockObject unlockObject;


    /**
     * Holds the dialog that is showing now; both dialog builders write to it. The button handlers
     * dismiss through this field, so it is assigned before show().
     */
    AlertDialog adRewardsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initPreferences must run first: it names the store, loads the preference XML and sets
        // sharedPreferences. The initialize methods after it depend on all three.
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(this);

        // Starts ApplicationService only when no running service has its class name, so reopening
        // the settings does not send a second start.
        if (!isServiceRunnng(ApplicationService.class)) {
            Intent serviceIntent = new Intent(this, ApplicationService.class);
            startService(serviceIntent);
        }

        initPreferences();
        initializePreferences();
        loadCrossPromo();
        enableAdmob();
    }

    /**
     * Walks every running service the ActivityManager reports, with Integer.MAX_VALUE as the limit
     * so none is cut off. It compares each service's class name with the fully qualified name and
     * returns true on the first match.
     */
    private boolean isServiceRunnng(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("zipperlock", "prefs changed, key: " + key);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Preference preference = findPreference(key);


        // mark settings as changed
        editor.putBoolean("didSettingsChanged", true);

        if (preference instanceof CustomListPreference) {
            CustomListPreference listPreference = (CustomListPreference)
                    findPreference(key);
            // The display label of the entry just chosen, not the old one. A locked zipper
            // selected from the list shows here as e.g. "Unlock Zipper 10", and that is what the
            // check methods switch on.
            String currentValue = listPreference.getEntry().toString();
            // The stored value of the new selection, carried through the ad or invite flow so it
            // can be selected again once the item is unlocked.
            String newValue = listPreference.getValue();
            if (key.equals("prefs_zippers")) {
                checkUnlockZippers(currentValue, listPreference, key, newValue, editor);

            } else if (key.equals("prefs_pendants")) {
                checkUnlockPendants(currentValue, listPreference, key, newValue, editor);
            }
            // Commits the "didSettingsChanged" flag. By this point the check method may already
            // have reset the list to its previous value.
            editor.apply();
            // Re-reads the list's current value, which is the old one if the choice was locked,
            // and mirrors it into the helper preferences.
            updateCustomListPreference(key);
        }
        // Checked separately from the branch above, so the background list type gets its own
        // unlock check with the gallery handling.
        if (preference instanceof CustomBackgroundsListPreference) {
            CustomBackgroundsListPreference listPreference = (CustomBackgroundsListPreference)
                    findPreference(key);
            String currentValue = listPreference.getEntry().toString();
            String newValue = listPreference.getValue();
            if (key.equals("prefs_background")) {
                checkUnlockBackgrounds(currentValue, listPreference, key, newValue, editor);
            }
            editor.apply();
            updateCustomListPreference(key);

        }
    }

    /**
     * Handles six locked background labels. Each locked case first calls setValueIndex with the
     * value captured before the dialog opened. That persists the value, so this listener fires
     * again with an unlocked label that falls to the default branch.
     */
    private void checkUnlockBackgrounds(String currentValue, CustomBackgroundsListPreference listPreference, String key, String newValue, SharedPreferences.Editor editor) {
        switch (currentValue) {
            case "Unlock Background 11":
                // Rewarded ads available: the user is asked to watch one. Otherwise the unlock is
                // stored in unlockObject and an invite is started, and the result arrives in
                // onActivityResult.
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    showAdRewardsDialogBackground(currentValue, key, editor, listPreference, newValue);
                    // Choosing a locked background turns off the gallery mode. Only a later
                    // gallery pick sets "is_background_gallery" back to true.
                    Preferences.putBoolean(this, "is_background_gallery", false);
                    preferenceGalleryBackground.setEnabled(false);

                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    // The background preference goes in the fifth slot and the fourth stays null,
                    // which is how onActivityResult tells it is a background unlock.
                    unlockObject = new UnlockObject(currentValue, key, editor, null, listPreference, newValue);
                    inviteFriend("Background 11");
                }
                break;
            case "Unlock Background 13":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    showAdRewardsDialogBackground(currentValue, key, editor, listPreference, newValue);
                    Preferences.putBoolean(this, "is_background_gallery", false);
                    preferenceGalleryBackground.setEnabled(false);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    unlockObject = new UnlockObject(currentValue, key, editor, null, listPreference, newValue);
                    inviteFriend("Background 13");
                }
                break;
            case "Unlock Background 14":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    showAdRewardsDialogBackground(currentValue, key, editor, listPreference, newValue);
                    Preferences.putBoolean(this, "is_background_gallery", false);
                    preferenceGalleryBackground.setEnabled(false);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    unlockObject = new UnlockObject(currentValue, key, editor, null, listPreference, newValue);
                    inviteFriend("Background 14");
                }

                break;
            case "Unlock Background 16":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    showAdRewardsDialogBackground(currentValue, key, editor, listPreference, newValue);
                    Preferences.putBoolean(this, "is_background_gallery", false);
                    preferenceGalleryBackground.setEnabled(false);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    unlockObject = new UnlockObject(currentValue, key, editor, null, listPreference, newValue);
                    inviteFriend("Background 16");
                }
                break;
            case "Unlock Background 17":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    showAdRewardsDialogBackground(currentValue, key, editor, listPreference, newValue);
                    Preferences.putBoolean(this, "is_background_gallery", false);
                    preferenceGalleryBackground.setEnabled(false);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    unlockObject = new UnlockObject(currentValue, key, editor, null, listPreference, newValue);
                    inviteFriend("Background 17");
                }
                break;
            case "Unlock Background 18":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    showAdRewardsDialogBackground(currentValue, key, editor, listPreference, newValue);
                    Preferences.putBoolean(this, "is_background_gallery", false);
                    preferenceGalleryBackground.setEnabled(false);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueBack));
                    unlockObject = new UnlockObject(currentValue, key, editor, null, listPreference, newValue);
                    inviteFriend("Background 18");
                }
                break;
            // Any unlocked background, including one restored by a revert, clears the gallery flag
            // and disables the gallery button. For "background21", onActivityResult enables them
            // again after a successful pick.
            default:
                Preferences.putBoolean(this, "is_background_gallery", false);
                preferenceGalleryBackground.setEnabled(false);
                break;

        }
    }

    /**
     * Works like the background check for three locked zipper labels, but leaves the gallery state
     * alone. In each unlock object the zipper list goes in the fourth slot and the fifth is null.
     */
    private void checkUnlockZippers(String currentValue, CustomListPreference listPreference, String key, String newValue, SharedPreferences.Editor editor) {
        switch (currentValue) {
            case "Unlock Zipper 10":
                // The revert to currentValueZipper happens before the dialog or the invite, so the
                // locked value is never kept as the selection while the unlock is pending.
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueZipper));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueZipper));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Zipper 10");
                }
                break;
            case "Unlock Zipper 12":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueZipper));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueZipper));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Zipper 12");
                }
                break;
            case "Unlock Zipper 14":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueZipper));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValueZipper));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Zipper 14");
                }
                break;
            // Unlocked zippers need no handling here; the caller's updateCustomListPreference
            // stores their drawable and number.
            default:
                break;
        }
    }

    /**
     * Same pattern as the zippers for four locked pendant labels, reverting to currentValuePendant
     * before offering an ad or an invite.
     */
    private void checkUnlockPendants(String currentValue, CustomListPreference listPreference, String key, String newValue, SharedPreferences.Editor editor) {
        switch (currentValue) {
            case "Unlock Pendant 15":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Pendant 15");
                }
                break;
            case "Unlock Pendant 17":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Pendant 17");

                }
                break;
            case "Unlock Pendant 18":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Pendant 18");
                }
                break;
            case "Unlock Pendant 20":
                if (checkAvailableAdRewarded()) {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    showAdRewardsDialog(currentValue, key, editor, listPreference, newValue);
                } else {
                    listPreference.setValueIndex(listPreference.findIndexOfValue(currentValuePendant));
                    unlockObject = new UnlockObject(currentValue, key, editor, listPreference, null, newValue);
                    inviteFriend("Pendant 20");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-button dialog. OK starts the rewarded ad; Cancel only dismisses, which leaves
     * the reverted value selected and the item locked. The parameters are captured by the
     * listeners so the unlock can go on after the ad.
     */
    private void showAdRewardsDialog(String unlock,
                                     String key,
                                     SharedPreferences.Editor editor,
                                     CustomListPreference customListPreference,
                                     String newValue) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unlock background");
        builder.setMessage("Watch Ad to unlock item.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the field, which was assigned to this dialog before it was
                // shown.
                adRewardsDialog.dismiss();
                loadAdrewardWithAction(unlock, key, editor, customListPreference, newValue);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adRewardsDialog.dismiss();

            }
        });
        adRewardsDialog = builder.create();
        adRewardsDialog.show();
    }

    /**
     * Asks the ads manager whether a rewarded ad can be shown now. A false result sends the check
     * methods to the invite path instead.
     */
    private boolean checkAvailableAdRewarded() {
        return adsManager.checkAdRewardAvailability(this);
    }

    /**
     * Shows the rewarded ad and continues to startAcionWithSuccess only from the success callback.
     * On failure nothing is written, so the item stays locked and the earlier value stays
     * selected.
     */
    private void loadAdrewardWithAction(String unlock,
                                        String key,
                                        SharedPreferences.Editor editor,
                                        CustomListPreference customListPreference,
                                        String newValue) {
        adsManager.showAdReward(this, new ActionAdRewardListener() {
            @Override
            public void startActionSuccess(String amount, int type) {
                startAcionWithSuccess(unlock, key, editor, customListPreference, newValue);
            }

            @Override
            public void startActionFailed() {
                Log.d("Result ", "Failed");

            }
        });
    }

    //BACKGROUND

    private void showAdRewardsDialogBackground(String unlock,
                                               String key,
                                               SharedPreferences.Editor editor,
                                               CustomBackgroundsListPreference customListPreference,
                                               String newValue) {

        // Same dialog as showAdRewardsDialog, but for the background list type, and OK goes on to
        // the background reward flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unlock background");
        builder.setMessage("Watch Ad to unlock item.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adRewardsDialog.dismiss();
                loadAdrewardWithActionBackground(unlock, key, editor, customListPreference, newValue);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adRewardsDialog.dismiss();

            }
        });
        adRewardsDialog = builder.create();
        adRewardsDialog.show();
    }

    /**
     * Background counterpart of loadAdrewardWithAction: success unlocks through
     * startAcionWithSuccessBackground, and failure only logs.
     */
    private void loadAdrewardWithActionBackground(String unlock,
                                                  String key,
                                                  SharedPreferences.Editor editor,
                                                  CustomBackgroundsListPreference customListPreference,
                                                  String newValue) {

        adsManager.showAdReward(this, new ActionAdRewardListener() {
            @Override
            public void startActionSuccess(String amount, int type) {
                startAcionWithSuccessBackground(unlock, key, editor, customListPreference, newValue);
            }

            @Override
            public void startActionFailed() {
                Log.d("Result ", "Failed");

            }
        });
    }

    /**
     * Stores the locked label as a true boolean, for example "Unlock Pendant 17" → true.
     * initializePendantsPrefs then shows "Pendant 17" in place of the locked label. The flag must
     * be written before the list is rebuilt, and the rebuild must happen before selecting newValue
     * so the selected entry already carries its unlocked label.
     */
    private void startAcionWithSuccess(String unlock,
                                       String key,
                                       SharedPreferences.Editor editor,
                                       CustomListPreference preference,
                                       String newValue) {
        Log.d("Result ", "Success " + newValue);

        // Uses a fresh editor for the unlock flag. The editor passed in carries only the
        // "didSettingsChanged" edit from the original change.
        SharedPreferences.Editor prefs = sharedPreferences.edit();
        prefs.putBoolean(unlock, true);
        prefs.putString("LAST_UNLOCK", unlock);
        prefs.apply();
        if (key.equals("prefs_zippers")) {
            initializeZippersPrefs();
        } else if (key.equals("prefs_pendants")) {
            initializePendantsPrefs();
        }
        // Selecting the wanted value fires the change listener again. Its label is no longer an
        // "Unlock …" label, so it passes straight to the summary and helper update.
        preference.setValueIndex(preference.findIndexOfValue(newValue));
        editor.apply();
        updateCustomListPreference(key);
    }


    /**
     * Background counterpart of startAcionWithSuccess: it stores the unlock flag and
     * "LAST_UNLOCK", rebuilds the background list, then selects the value that was asked for.
     */
    private void startAcionWithSuccessBackground(String unlock,
                                                 String key,
                                                 SharedPreferences.Editor editor,
                                                 CustomBackgroundsListPreference preference,
                                                 String newValue) {
        Log.d("Result ", "Success " + newValue);

        SharedPreferences.Editor prefs = sharedPreferences.edit();
        prefs.putBoolean(unlock, true);
        prefs.putString("LAST_UNLOCK", unlock);
        prefs.apply();

        if (key.equals("prefs_background")) {
            initializeBackgroundPrefs();
        }
        preference.setValueIndex(preference.findIndexOfValue(newValue));

        editor.apply();
        updateCustomListPreference(key);


    }

    /**
     * Copies the selected value of a list into the Preferences helper and refreshes the summary.
     * The drawable id is looked up by the value's name, and the other keys written depend on which
     * list changed. There are two near-identical blocks, one for each list type; only the
     * background-type block asks for write permission before opening the content screen.
     */
    private void updateCustomListPreference(String key) {
        Log.d("zipperlock", "update custom list prefs, key: " + key);

        final Preference preference = findPreference(key);
        // Updating the summary with the list's current value
        if ((preference != null) && (preference instanceof CustomListPreference)) {
            final CustomListPreference listPref = (CustomListPreference)
                    findPreference(key);

            // read value of preference
            String value = listPref.getValue().toString();

            if (value != null) {
                Log.d("zipperlock", "update value: " + value);
            }

            // getIdentifier returns 0 when there is no drawable with that name. For a downloaded
            // file name, that 0 is stored as "background" next to "is_external".
            int resourceId = getResources().getIdentifier(value, "drawable", getPackageName());
            int valueNumber = 0;
            final String trimmed = value.trim();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sets the summary to the label of the selected entry, so a locked item that
                    // was reverted shows its previous label again.
                    listPref.setSummary(listPref.getEntry());
                }
            });

            if (key.equals("prefs_background")) {
                // Built-in values contain "background", while entries added from the .zipperLock
                // folder use the file name as their value. Those file names are flagged as
                // external and stored under "external_name".
                if (!trimmed.contains("background")) {
                    Preferences.putBoolean(this, "is_external", true);
                    Preferences.putString(this, "external_name", trimmed);
                } else {
                    Preferences.putBoolean(this, "is_external", false);

                }
                Preferences.putInteger(this, "background", resourceId);
                // "background22" is not kept as a selection: the list goes back to the value
                // captured on click and the new-content screen opens.
                if (key != null && trimmed != null && backgroundPreference.getValue().equals("background22")) {
                    listPref.setValueIndex(listPref.findIndexOfValue(currentValueBack));

                    Intent storeCategores = new Intent(this, NewContentCategoryActivity.class);
                    startActivity(storeCategores);
                }

                // "background21" is the gallery choice. From Android M on, read-storage permission
                // is needed first; a denied check asks with code 1773, and
                // onRequestPermissionsResult opens the picker once it is granted.
                if (backgroundPreference.getValue().equals("background21")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1773);
                        } else {
                            selectBackgroundFromGallery();
                        }
                    } else {
                        selectBackgroundFromGallery();
                    }
                } else {
                    // Any background other than the gallery one leaves the gallery button
                    // disabled.
                    preferenceGalleryBackground.setEnabled(false);

                }
            } else if (key.equals("prefs_zippers")) {
                // Keeps only the digits of the value, e.g. "zipper07" → "07" → 7, or "z1a2" → "12"
                // → 12. The value must contain a digit, or parseInt of the empty string throws
                // NumberFormatException.
                valueNumber = Integer.parseInt(trimmed.replaceAll("\\D+", ""));
                Log.d("zipperlock", "update number: " + valueNumber);

                Preferences.putInteger(this, "zipper", resourceId);
                Preferences.putInteger(this, "zipper_number", valueNumber);
            } else if (key.equals("prefs_pendants")) {
                Preferences.putInteger(this, "pendant", resourceId);
            }
        }

        // Background-list version of the block above, for the list type that
        // checkUnlockBackgrounds and initializeBackgroundPrefs use.
        if ((preference != null) && (preference instanceof CustomBackgroundsListPreference)) {
            final CustomBackgroundsListPreference listPref = (CustomBackgroundsListPreference)
                    findPreference(key);

            // read value of preference
            String value = listPref.getValue().toString();

            if (value != null) {
                Log.d("zipperlock", "update value: " + value);
            }

            int resourceId = getResources().getIdentifier(value, "drawable", getPackageName());
            final String trimmed = value.trim();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listPref.setSummary(listPref.getEntry());
                }
            });

            if (key.equals("prefs_background")) {
                if (!trimmed.contains("background")) {
                    Preferences.putBoolean(this, "is_external", true);
                    Preferences.putString(this, "external_name", trimmed);
                } else {
                    Preferences.putBoolean(this, "is_external", false);

                }
                Preferences.putInteger(this, "background", resourceId);
                if (key != null && trimmed != null && backgroundPreference.getValue().equals("background22")) {
                    // Resets the list to the value captured on click before anything else. The
                    // reset persists, so this listener runs again for that earlier value.
                    listPref.setValueIndex(listPref.findIndexOfValue(currentValueBack));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1921);
                            // Without write permission the method stops here, skipping the gallery
                            // check. The content screen opens later from
                            // onRequestPermissionsResult when code 1921 is granted.
                            return;
                        }
                    }

                    Intent storeCategores = new Intent(this, NewContentCategoryActivity.class);
                    startActivity(storeCategores);
                }

                if (backgroundPreference.getValue().equals("background21")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1773);
                        } else {
                            selectBackgroundFromGallery();
                        }
                    } else {
                        selectBackgroundFromGallery();
                    }
                } else {
                    preferenceGalleryBackground.setEnabled(false);

                }
            }
        }

    }

    private void showToast() {
        Toast.makeText(this, "Error! Network or adrewards is unavaiable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Names the store so the framework saves the preferences to "menu-prefs", in multi-process
     * mode. From then on every preference loaded from the XML reads and writes that store.
     */
    private void initPreferences() {
        // setting menu-prefs will create menu-prefs.xml in device shared_prefs
        getPreferenceManager().setSharedPreferencesName("menu-prefs");
        getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);

        // Loading the menu from menu XML
        addPreferencesFromResource(R.layout.activity_menu);
        // The content view must be set before ButterKnife.bind, or bannerContainer would not be
        // found in the layout.
        setContentView(R.layout.lists_preferences);
        ButterKnife.bind(this);
        sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Registered here for the first time. onPause unregisters the listener and onResume
        // registers it again.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * Partial build used by onCreate. The background and gallery preferences are not set up here,
     * and onResume rebuilds the whole screen with them anyway.
     */
    private void initializePreferences() {
        preferenceCategoryGeneral =
                (PreferenceCategory) findPreference("prefs_general");
        preferenceCategoryEffects =
                (PreferenceCategory) findPreference("prefs_effects");

        initializeButtonPreview();
        initializeLockScreenPrefs();
        initializeZippersPrefs();
        initializePendantsPrefs();
        initializeSoundPrefs();
    }

    /**
     * The preview opens ZipperLockActivity with "isPreview" set to true and reports the click as
     * handled.
     */
    private void initializeButtonPreview() {
        preferenceButtonPreview =
                getPreferenceScreen().findPreference("prefs_button_preview");
        // Preview button
        preferenceButtonPreview.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(MenuActivity.this, ZipperLockActivity.class);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                        return true;
                    }
                });
    }


    /**
     * The checkbox saves to its own key, "prefs_set_lock_screen", with false as the default. The
     * change listener also copies the new state into the helper key "lock_screen", which is where
     * the lock screen reads it.
     */
    private void initializeLockScreenPrefs() {
        checkboxPreferenceSetLockScreen = (CheckBoxPreference)
                getPreferenceScreen().
                        findPreference("prefs_set_lock_screen");

        checkboxPreferenceSetLockScreen.setChecked(sharedPreferences.
                getBoolean("prefs_set_lock_screen", false));

        checkboxPreferenceSetLockScreen.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        Preferences.putBoolean(MenuActivity.this, "lock_screen", (boolean) o);
                        return true;
                    }
                });
    }

    // app invite
    private void initializeButtonInvite() {
        // Builds an app-invite intent titled with the app name and starts it for request code
        // 2344. That is the same code unlock invites use, so any OK result reaches the unlock
        // branch of onActivityResult. The button is removed when Play services are unavailable.
        preferenceButtonInvite =
                getPreferenceScreen().findPreference("prefs_button_invite");

        // Invite button
        preferenceButtonInvite.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new AppInviteInvitation.IntentBuilder(getResources().getString(R.string.app_name))
                                .setMessage("Great lock screen. Try it!")
                                .build();
                        startActivityForResult(intent, 2344);
                        return true;
                    }
                });
        if (!isGoogleServicesAvailable(this)) {
            preferenceCategoryGeneral.removePreference(preferenceButtonInvite);
        }
    }

    /**
     * True only when the availability check returns ConnectionResult.SUCCESS. Any other code, such
     * as a missing or outdated Play services install, counts as unavailable.
     */
    public static boolean isGoogleServicesAvailable(Context context) {
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return isAvailable == ConnectionResult.SUCCESS;
    }

    /**
     * With Play services unavailable nothing starts. The list has already been reverted, so the
     * item simply stays locked.
     */
    private void inviteFriend(String item) {
        if (isGoogleServicesAvailable(this)) {
            Intent intent = new AppInviteInvitation.IntentBuilder("Unlock " + item + ". Invite friends")
                    .setMessage("I found this great app!")
                    .setGoogleAnalyticsTrackingId("AppInviteClick")
                    .build();
            // Only a RESULT_OK reply for this code unlocks the item, using whatever unlockObject
            // was stored just before.
            startActivityForResult(intent, 2344);
        }
    }


    /**
     * Looks in the ".zipperLock" folder on external storage for a file named "icon_" plus the
     * given name, so "sky.png" matches "icon_sky.png". A missing or empty folder, which makes
     * listFiles return null or nothing, gives false.
     */
    private boolean iconExist(String nameOfFile) {
        boolean isIcon = false;
        File dir = new File(Environment.getExternalStorageDirectory(), ".zipperLock");

        File[] listFiles = dir.listFiles();
        if (dir != null && listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isFile()) {
                    String name = "icon_" + nameOfFile;
                    if (listFiles[i].getName().equals(name)) {
                        isIcon = true;
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }
        return isIcon;
    }

    /**
     * Fills the background list in three parts. First come all array entries but the last two,
     * with each locked one shown under its "Unlock …" label. Next come the downloaded files from
     * .zipperLock, then the last two array entries. Entries and values are appended in step, so
     * the values array must be at least as long as the entries array.
     */
    private void initializeBackgroundPrefs() {
        List<CharSequence> listEntries = new ArrayList<CharSequence>();
        List<CharSequence> listEntryValues = new ArrayList<CharSequence>();
        backgroundPreference = (CustomBackgroundsListPreference) getPreferenceScreen()
                .findPreference("prefs_background");

        // get array of entries
        String[] valuesEntries = getResources().getStringArray(
                R.array.backgroundEntries);
        // Stops two short of the end because those last two entries are appended after the
        // downloads. With 22 entries, indices 0–19 go here and 20–21 at the end.
        for (int index = 0; index < valuesEntries.length - 2; index++) {
            String value = valuesEntries[index];
            if (value.equals("Background 11")) {
                // The flag key is the locked label itself, as written by
                // startAcionWithSuccessBackground or by the invite result.
                if (sharedPreferences.getBoolean("Unlock Background 11", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Background 11");
                }
            } else if (value.equals("Background 13")) {
                if (sharedPreferences.getBoolean("Unlock Background 13", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Background 13");
                }
            } else if (value.equals("Background 14")) {
                if (sharedPreferences.getBoolean("Unlock Background 14", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Background 14");
                }
            } else if (value.equals("Background 16")) {
                if (sharedPreferences.getBoolean("Unlock Background 16", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Background 16");
                }
            } else if (value.equals("Background 17")) {
                if (sharedPreferences.getBoolean("Unlock Background 17", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Background 17");
                }
            } else if (value.equals("Background 18")) {
                if (sharedPreferences.getBoolean("Unlock Background 18", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Background 18");
                }
            } else {
                listEntries.add(value);
            }
        }

        // get array of values
        String[] valuesEntryValues = getResources().getStringArray(
                R.array.backgroundValues);

        // Takes the values for the same indices as the entries above, keeping label i paired with
        // value i.
        for (int index = 0; index < valuesEntries.length - 2; index++) {
            listEntryValues.add(valuesEntryValues[index]);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), ".zipperLock");

        // add downloaded backgrounds that have an icon
        File[] listFiles = dir.listFiles();
        if (dir != null && listFiles != null && listFiles.length > 0) {
            // Incremented before use, so the first downloaded file is labelled "New background 1",
            // then 2, and so on, in the order listFiles returns.
            int backgroundIndex = 1;
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isFile()) {
                    // Icon files themselves are skipped. A file is listed only if an "icon_" file
                    // of the same name exists, and its file name becomes the stored value.
                    if (!listFiles[i].getName().startsWith("icon")) {
                        boolean exist = iconExist(listFiles[i].getName());
                        if (exist) {
                            backgroundIndex = backgroundIndex + 1;
                            listEntries.add("New background " + (backgroundIndex - 1));
                            listEntryValues.add(listFiles[i].getName());
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

            }
        }

        // Appends the last two array entries and values after the downloads, so they stay at the
        // end of the list.
        for (int a = valuesEntries.length - 2; a < valuesEntries.length; a++) {
            listEntryValues.add(valuesEntryValues[a]);
            listEntries.add(valuesEntries[a]);
        }


        backgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Records the value in force before the dialog opens, which a locked or
                // "background22" choice is reset to. Returning false lets the normal click
                // handling open the list.
                CustomBackgroundsListPreference pref = (CustomBackgroundsListPreference) findPreference(preference.getKey());
                currentValueBack = pref.getValue();
                Log.d("Value back", " " + currentValueBack);
                return false;
            }
        });
        // set list of entries: 1) initial, 2) custom, 3) the last two array entries
        backgroundPreference.setEntries(
                listEntries.toArray(new CharSequence[listEntries.size()]));
        backgroundPreference.setEntryValues(
                listEntryValues.toArray(new CharSequence[listEntryValues.size()]));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The summary follows the label of the current value, which may be an "Unlock …"
                // label.
                backgroundPreference.setSummary(backgroundPreference.getEntry());
            }
        });
    }

    /**
     * Must run after initializeBackgroundPrefs, because it reads backgroundPreference's value to
     * decide whether the button is enabled; onResume keeps that order.
     */
    private void initializeGalleryPrefs() {
        preferenceGalleryBackground =
                getPreferenceScreen().findPreference("prefs_gallery");

        preferenceGalleryBackground.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            int permission = ContextCompat.checkSelfPermission(MenuActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                            // Without the grant the picker waits for onRequestPermissionsResult
                            // with code 1773.
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest
                                        .permission.READ_EXTERNAL_STORAGE}, 1773);
                                // The picker is not opened yet, and returning false marks the
                                // click as not handled. The permission result with code 1773 opens
                                // the picker once it is granted.
                                return false;
                            }
                            selectBackgroundFromGallery();

                        } else {
                            selectBackgroundFromGallery();
                        }
                        return true;
                    }
                }
        );
        // The button is usable only while the gallery background is the selected one.
        if (backgroundPreference.getValue().equals("background21")) {
            preferenceGalleryBackground.setEnabled(true);
        } else {
            preferenceGalleryBackground.setEnabled(false);
        }
    }

    /**
     * Resets the background to "background01" and disables the button before the picker opens. A
     * picker that is cancelled or fails leaves "background01" selected, and only a stored photo
     * switches back to "background21".
     */
    private void selectBackgroundFromGallery() {
        if (backgroundPreference != null) {
            backgroundPreference.setValue("background01");
        }
        if (preferenceGalleryBackground != null) {
            preferenceGalleryBackground.setEnabled(false);

        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result comes back to onActivityResult with request code 12233.
        startActivityForResult(Intent.createChooser(intent, "Select a Picture"),
                12233);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 12233) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        Bitmap bitmap = null;
                        try {
                            // Loads the chosen image at full size. An IOException leaves the
                            // bitmap null, which ends in the error toast below.
                            bitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), selectedImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (bitmap != null) {
                            // convert bitmap to byte array
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // bytes written.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            // The file name comes from the local time to the second, so two photos
                            // stored within the same second get the same name.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            Date d = new Date();
                            String fn = sdf.format(d);

                            // create file with compressed bitmap
                            File dst = StorageHelper.getFile(this, fn);

                            byte[] byteArray = stream.toByteArray();
                            // try-with-resources closes the stream. On a write error the method
                            // returns before any preference changes, keeping the "background01"
                            // that selectBackgroundFromGallery set.
                            try (FileOutputStream out = new FileOutputStream(dst)) {
                                out.write(byteArray);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Nothing is selected when the photo could not be stored.
                                Toast.makeText(this,
                                        getString(R.string.failed_to_read_photo),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            // free resources
                            bitmap.recycle();

                            // save gallery photo path in preferences
                            Preferences.putString(this, "gallery_path", dst.getAbsolutePath());
                            // Enables the button, selects "background21" and sets the gallery
                            // flag. The lock screen reads the photo from the path stored under
                            // "gallery_path", and onResume then keeps the button enabled because
                            // the value is "background21".
                            preferenceGalleryBackground.setEnabled(true);
                            backgroundPreference.setValue("background21");
                            Preferences.putBoolean(this, "is_background_gallery", true);

                            // update summary
                            setSummaryForCustomListBackgroundsPreference((CustomBackgroundsListPreference)
                                    findPreference("prefs_background"));
                        } else {
                            Toast.makeText(this,
                                    getString(R.string.failed_to_read_photo),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this,
                                getString(R.string.failed_to_read_photo),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == 2344) {
                // Invite result: stores the pending unlock's flag, then rebuilds the background
                // list. Zipper and pendant lists are rebuilt by the onResume that follows.
                Log.d("Result ", "Success " + unlockObject.getNewValue());

                SharedPreferences.Editor prefs = sharedPreferences.edit();
                prefs.putBoolean(unlockObject.getUnlock(), true);
                prefs.apply();

                initializeBackgroundPrefs();
                // Whichever of the two preferences is non-null tells the kind of unlock. The
                // stored new value is selected there.
                if (unlockObject.getCustomListPreference() != null) {
                    unlockObject.getCustomListPreference().setValueIndex(unlockObject.
                            getCustomListPreference().findIndexOfValue(unlockObject.getNewValue()));
                    Log.d("opengllw", "New value of unlockObject " +
                            unlockObject.getCustomListPreference().getEntry().toString());

                } else {
                    unlockObject.getCustomBackgroundsListPreference().setValueIndex(unlockObject.
                            getCustomBackgroundsListPreference().findIndexOfValue(unlockObject.getNewValue()));
                    Log.d("opengllw", "New value of unlockObject " +
                            unlockObject.getCustomBackgroundsListPreference().getEntry().toString());
                }
                // Because the change listener is unregistered at this point, the stored editor is
                // applied and the helper update is called here directly.
                unlockObject.getEditor().apply();
                updateCustomListPreference(unlockObject.getKey());
            }
        }
    }

    private void setSummaryForCustomListPreference(CustomListPreference listPref) {
        if (listPref != null && listPref.getEntry() != null) {
            listPref.setSummary(listPref.getEntry());
        }
    }

    /**
     * Sets the background summary from the selected entry's label, skipping a null preference or a
     * null entry.
     */
    private void setSummaryForCustomListBackgroundsPreference(CustomBackgroundsListPreference listPref) {
        if (listPref != null && listPref.getEntry() != null) {
            listPref.setSummary(listPref.getEntry());
        }
    }

    /**
     * Builds the zipper list from parallel entry and value arrays. A locked zipper keeps its value
     * but shows its "Unlock …" label, e.g. "Unlock Zipper 12" while that flag is false. That label
     * is what onSharedPreferenceChanged uses to spot a locked pick.
     */
    private void initializeZippersPrefs() {
        List<CharSequence> listEntries = new ArrayList<CharSequence>();
        List<CharSequence> listEntryValues = new ArrayList<CharSequence>();

        zippersPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_zippers");

        // get array of entries
        String[] valuesEntries = getResources().getStringArray(
                R.array.zippersEntries);
        for (String value : valuesEntries) {

            if (value.equals("Zipper 10")) {
                if (sharedPreferences.getBoolean("Unlock Zipper 10", false)) {
                    listEntries.add(value);

                } else {
                    listEntries.add("Unlock Zipper 10");
                }
            } else if (value.equals("Zipper 12")) {
                if (sharedPreferences.getBoolean("Unlock Zipper 12", false)) {
                    listEntries.add(value);

                } else {
                    listEntries.add("Unlock Zipper 12");
                }
            } else if (value.equals("Zipper 14")) {
                if (sharedPreferences.getBoolean("Unlock Zipper 14", false)) {
                    listEntries.add(value);

                } else {
                    listEntries.add("Unlock Zipper 14");
                }
            } else {
                listEntries.add(value);
            }
        }

        // get array of values
        String[] valuesEntryValues = getResources().getStringArray(
                R.array.zippersValues);
        for (String value : valuesEntryValues) {
            listEntryValues.add(value);
        }

        // Records the zipper value before the dialog opens, for the revert in checkUnlockZippers.
        // Returning false lets the dialog open as usual.
        zippersPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CustomListPreference pref = (CustomListPreference) findPreference(preference.getKey());
                currentValueZipper = pref.getValue();
                return false;
            }
        });

        // set list of entries
        zippersPreference.setEntries(
                listEntries.toArray(new CharSequence[listEntries.size()]));

        // set list of entry values
        zippersPreference.setEntryValues(
                listEntryValues.toArray(new CharSequence[listEntryValues.size()]));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The summary shows the label of the current value.
                zippersPreference.setSummary(zippersPreference.getEntry());
            }
        });
    }

    /**
     * Same construction as the zipper list for four locked pendants. The click listener fills
     * currentValuePendant for checkUnlockPendants.
     */
    private void initializePendantsPrefs() {
        List<CharSequence> listEntries = new ArrayList<CharSequence>();
        List<CharSequence> listEntryValues = new ArrayList<CharSequence>();


        pendantsPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_pendants");

        // get array of entries
        String[] valuesEntries = getResources().getStringArray(
                R.array.pendantEntries);
        for (String value : valuesEntries) {
            if (value.equals("Pendant 15")) {
                if (sharedPreferences.getBoolean("Unlock Pendant 15", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Pendant 15");
                }
            } else if (value.equals("Pendant 17")) {
                if (sharedPreferences.getBoolean("Unlock Pendant 17", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Pendant 17");
                }
            } else if (value.equals("Pendant 18")) {
                if (sharedPreferences.getBoolean("Unlock Pendant 18", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Pendant 18");
                }
            } else if (value.equals("Pendant 20")) {
                if (sharedPreferences.getBoolean("Unlock Pendant 20", false)) {
                    listEntries.add(value);
                } else {
                    listEntries.add("Unlock Pendant 20");
                }
            } else {
                listEntries.add(value);
            }
        }
        // get array of values
        String[] valuesEntryValues = getResources().getStringArray(
                R.array.pendantsValues);


        for (String value : valuesEntryValues) {
            listEntryValues.add(value);
        }


        pendantsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CustomListPreference pref = (CustomListPreference) findPreference(preference.getKey());
                currentValuePendant = pref.getValue();
                return false;
            }
        });
        // set list of entries
        pendantsPreference.setEntries(
                listEntries.toArray(new CharSequence[listEntries.size()]));

        // set list of entry values
        pendantsPreference.setEntryValues(
                listEntryValues.toArray(new CharSequence[listEntryValues.size()]));


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pendantsPreference.setSummary(pendantsPreference.getEntry());
            }
        });
    }

    /**
     * The checkbox defaults to on, with "prefs_set_sound" true when unset. Every change is copied
     * into the helper key "sound".
     */
    private void initializeSoundPrefs() {
        checkboxPreferenceSetSound = (CheckBoxPreference)
                getPreferenceScreen().
                        findPreference("prefs_set_sound");

        checkboxPreferenceSetSound.setChecked(sharedPreferences.
                getBoolean("prefs_set_sound", true));

        checkboxPreferenceSetSound.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        Preferences.putBoolean(MenuActivity.this,
                                "sound", (boolean) o);
                        return true;
                    }
                });
    }

    /**
     * Code 1773 comes from the read-storage request before picking a photo, and code 1921 from the
     * write-storage request before opening the new-content screen. A denial shows a toast, and
     * other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {
            case 1773:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectBackgroundFromGallery();
                } else {
                    Toast.makeText(this, "Cannot select photo without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1921:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent storeCategores = new Intent(this, NewContentCategoryActivity.class);
                    startActivity(storeCategores);
                } else {
                    Toast.makeText(this, "Cannot download new backgrounds without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fills the "recommendedApps" category with promo items from a background task, using the
     * light item layout. The click and view callbacks do nothing. onResume calls this again
     * because removeAll has replaced the category.
     */
    private void loadCrossPromo() {
        PreferenceCategory listLayout = (PreferenceCategory) getPreferenceScreen().findPreference("recommendedApps");
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(listLayout, this, AdLocations.wallapaper_settings, null,
                R.layout.item_ad_light);
        downloadAdsTask.setOnCrossClickListener(new OnCrossClickListener() {
            @Override
            public void onItemClick(LinkedAd linkedAd) {
            }
        });
        downloadAdsTask.setOnCrossViewListener(new OnCrossViewListener() {
            @Override
            public void onItemView(LinkedAd linkedAd) {
            }
        });
        downloadAdsTask.execute();
    }

    /**
     * Requests the banner on the UI thread. The container becomes visible only in onAdLoaded and
     * is hidden on a failed load.
     */
    private void enableAdmob() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.loadAdmobBanner(MenuActivity.this, bannerContainer, new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerContainer.setVisibility(View.VISIBLE);
                        Log.d("AdsManager", "Admob banner loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.d("AdsManager", "Admob banner failed to load: " + errorCode);
                        bannerContainer.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    /**
     * Rebuilds the whole screen because flags and values may have changed while it was away, e.g.
     * after a gallery pick, an invite or new downloads. removeAll plus a reload of the XML
     * replaces every preference object, and the initialize calls reassign the fields. Background
     * must come before gallery.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.layout.activity_menu);
        initializeButtonPreview();
        initializeLockScreenPrefs();
        initializeBackgroundPrefs();
        initializeGalleryPrefs();
        initializeZippersPrefs();
        initializePendantsPrefs();

        initializeSoundPrefs();

        loadCrossPromo();
    }

    @Override
    protected void onPause() {
        // Unregisters the listener that onResume registered, so edits made while paused, such as
        // in onActivityResult, do not trigger the unlock handling.
        adsManager.onPause(this);
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the interstitial's callback runs, and the superclass back
        // handling is not called.
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                finish();
            }
        });
    }
}
