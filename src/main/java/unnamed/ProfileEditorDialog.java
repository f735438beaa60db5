/*
 * Builds and runs a modal Android dialog that collects connection profile fields and passes them
 * back as a JSONObject through a ResultCallback. Callers construct it, then call buildForm for a
 * blank form or fillFromJson to load an existing profile, then bindButtons, then show. bindButtons
 * and every handler depend on rootView and on the widget fields that those two builders assign.
 * The protocol spinner's listener sets which field groups are visible for each position, and three
 * checkboxes reveal optional groups or open a date picker. The date picker callbacks share
 * selectedDateMillis and dateLabel with the save handler, which passes most text fields through
 * AppHelper before handing the JSON on.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import app.pridevex.vpncore.satellitev2ray.R;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/** Dialog for creating and editing a profile, returning the result as JSON. */
public class ProfileEditorDialog implements SettingKeys {

    /**
     * Used to inflate the layout, list assets, build the file adapter, read the time format and
     * open the date picker.
     */
    public final Context context;
    /**
     * Supplies the dialog theme, the tint color and the isServiceEnabled flag, which picks black
     * or white text throughout the form.
     */
    public final NetworkSettings settings;
    /**
     * Read at build time for the default protocol and security spinner positions.
     */
    public final SharedPreferences preferences;
    /**
     * Single dialog built in the constructor; both form builders replace its content view with a
     * freshly inflated layout.
     */
    public final AlertDialog dialog;
    /**
     * Root of the inflated form; null until buildForm or fillFromJson runs, and every handler
     * looks its child views up from it.
     */
    public View rootView;
    /**
     * Shows the days left until the chosen date, the formatted date and a time suffix; hidden
     * while no date is active.
     */
    public TextView dateLabel;
    /**
     * Box around the date display; made visible when the enable box is checked and hidden again
     * whenever the date is cleared.
     */
    public TextInputLayout dateLayout;
    /**
     * Controls tlsGroup visibility and whether the two TLS-only fields are written on save.
     */
    public CheckBox tlsCheckBox;
    /**
     * Only has an effect at protocol position 0, where it reveals the optional field and decides
     * the saved main flag.
     */
    public CheckBox mainCheckBox;
    /**
     * Checking it opens the date picker; its checked state is saved as the date-enabled flag.
     */
    public CheckBox enableCheckBox;
    /**
     * Items come from an asset folder listing, and the selected position indexes that same listing
     * on save.
     */
    public Spinner fileSpinner;
    /**
     * Positions 0 to 4 select the field layout through the listener; the position itself is what
     * gets saved.
     */
    public Spinner protocolSpinner;
    public Spinner modeSpinner;
    /**
     * Disabled in both builders, so its position comes only from preferences or loaded JSON.
     */
    public Spinner securitySpinner;
    public EditText titleInput;
    public EditText aliasInput;
    public EditText extraInput;
    public EditText addressInput;
    public EditText secretInput;
    public EditText noteInput;
    public EditText hostInput;
    public EditText sniInput;
    public EditText userInput;
    public EditText uuidInput;
    public EditText optionalInput;
    public EditText pathInput;
    public EditText remarksInput;
    public EditText checkedSecretInput;
    public EditText altInput;
    /**
     * Same value that the save and date handlers pass to formatTime; it is not 0, 1 or 2, so it
     * selects the device's time format.
     */
    public final int timeFormatMode = -100;
    /**
     * Chosen date in epoch milliseconds; 0 means no date, and unchecking, cancelling, dismissing
     * or choosing a past day resets it to 0.
     */
    public long selectedDateMillis = 0;
    /**
     * When true, onSaveClicked adds one extra true flag to the JSON; buildForm sets it to true,
     * while fillFromJson sets it only if the loaded JSON has the matching key.
     */
    public boolean hasExisting = false;

    /**
     * Creates the dialog with the theme from settings and makes it non-cancelable, so back presses
     * do not close it; only the cancel and save handlers dismiss it.
     */
    public ProfileEditorDialog(Context context) {
        this.context = context;
        settings = NetworkSettings.getInstance(context);
        // Preferences come from the application class's static accessor rather than from the given
        // context.
        preferences = PrideVexApplication.getPreferences();
        dialog = new AlertDialog.Builder(context, settings.getThemeColor()).create();
        dialog.setCancelable(false);
    }

    /**
     * Inflates a fresh layout for a new profile, binds the widget fields, applies tint colors,
     * fills the file spinner from assets and installs the protocol listener; unlike fillFromJson,
     * the protocol spinner stays editable here.
     */
    public void buildForm() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_profile_editor, null);

        // The tint color paints the header background, the title text and the save button.
        View topBar = rootView.findViewById(R.id.headerBar);
        topBar.setBackgroundColor(settings.getTintColor());
        ((TextView) rootView.findViewById(R.id.headerTitle)).setTextColor(settings.getTintColor());
        rootView.findViewById(R.id.saveButton).setBackgroundTintList(
                ColorStateList.valueOf(settings.getTintColor()));

        titleInput = rootView.findViewById(R.id.titleInput);
        titleInput = rootView.findViewById(R.id.titleInput);
        aliasInput = rootView.findViewById(R.id.aliasInput);
        fileSpinner = rootView.findViewById(R.id.fileSpinner);
        modeSpinner = rootView.findViewById(R.id.modeSpinner);
        securitySpinner = rootView.findViewById(R.id.securitySpinner);
        addressInput = rootView.findViewById(R.id.addressInput);
        secretInput = rootView.findViewById(R.id.secretInput);
        hostInput = rootView.findViewById(R.id.hostInput);
        sniInput = rootView.findViewById(R.id.sniInput);
        userInput = rootView.findViewById(R.id.userInput);
        uuidInput = rootView.findViewById(R.id.uuidInput);
        optionalInput = rootView.findViewById(R.id.optionalInput);
        pathInput = rootView.findViewById(R.id.pathInput);
        remarksInput = rootView.findViewById(R.id.remarksInput);
        checkedSecretInput = rootView.findViewById(R.id.checkedSecretInput);
        altInput = rootView.findViewById(R.id.altInput);
        tlsCheckBox = rootView.findViewById(R.id.tlsCheckBox);
        mainCheckBox = rootView.findViewById(R.id.mainCheckBox);
        enableCheckBox = rootView.findViewById(R.id.enableCheckBox);
        noteInput = rootView.findViewById(R.id.noteInput);
        dateLayout = rootView.findViewById(R.id.dateLayout);
        dateLabel = rootView.findViewById(R.id.dateLabel);

        dateLayout.setBoxStrokeColor(settings.getTintColor());
        tlsCheckBox.setTextColor(settings.getTintColor());
        mainCheckBox.setTextColor(settings.getTintColor());
        enableCheckBox.setTextColor(settings.getTintColor());
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the three checkboxes and the date label use
        // 8dp text.
        tlsCheckBox.setTextSize(1, 8f);
        mainCheckBox.setTextSize(1, 8f);
        enableCheckBox.setTextSize(1, 8f);
        dateLabel.setTextSize(1, 8f);
        // Label text is black when isServiceEnabled is true and white otherwise; the caption,
        // summary and section headers follow the same rule.
        dateLabel.setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.summaryText))
                .setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.captionText))
                .setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
        tlsCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getTintColor()));
        mainCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getTintColor()));
        enableCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getTintColor()));

        // Each header gets the tint background plus black or white text; an id missing from the
        // layout would make findViewById return null and the loop throw.
        int[] sections = {
                R.id.firstSectionHeader, R.id.secondSectionHeader, R.id.thirdSectionHeader,
                R.id.fourthSectionHeader, R.id.fifthSectionHeader
        };
        for (int section : sections) {
            TextView sectionText = rootView.findViewById(section);
            sectionText.setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(section).setBackgroundColor(settings.getTintColor());
        }

        // Only the outline color of these input boxes changes; a missing id would throw here as
        // well.
        int[] fields = {
                R.id.firstExtraLayout, R.id.secondExtraLayout, R.id.thirdExtraLayout, R.id.fourthExtraLayout,
                R.id.secretLayout, R.id.hostLayout, R.id.userLayout, R.id.uuidLayout, R.id.pathLayout,
                R.id.remarksLayout, R.id.optionalLayout,
                R.id.extraLayout, R.id.addressLayout, R.id.aliasLayout,
        };
        for (int field : fields) {
            TextInputLayout layout = rootView.findViewById(field);
            layout.setBoxStrokeColor(settings.getTintColor());
        }

        // Asset names from one folder become the file spinner's items in listing order;
        // onSaveClicked and fillFromJson list the folder again and index it by spinner position,
        // which relies on the adapter showing the items in that order.
        try {
            String[] flavors = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> flavorList = new ArrayList<>();
            Collections.addAll(flavorList, flavors);
            ImageListAdapter fileAdapter = new ImageListAdapter(context, flavorList);
            fileSpinner.setAdapter(fileAdapter);
        } catch (Exception error) {
            // A listing failure shows a toast and leaves the file spinner without an adapter,
            // while the rest of the form is still built.
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), error.getMessage());
        }

        protocolSpinner = rootView.findViewById(R.id.protocolSpinner);
        // Both spinners start from stored preference positions, defaulting to 0 when unset.
        protocolSpinner.setSelection(preferences.getInt(StringDecoder.decode("", ""), 0));
        securitySpinner.setEnabled(false);
        securitySpinner.setSelection(preferences.getInt(StringDecoder.decode("", ""), 0));
        // On each protocol selection, first restores a common state: section header, user, uuid
        // and secret fields shown, main checkbox and optional field hidden. Each case then hides
        // or shows groups and sets hints for its position; a position above 4 keeps only that
        // common state.
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                rootView.findViewById(R.id.thirdSectionHeader).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.uuidLayout).setVisibility(View.VISIBLE);
                mainCheckBox.setVisibility(View.GONE);
                rootView.findViewById(R.id.secretLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.optionalLayout).setVisibility(View.GONE);
                switch (position) {
                    // Positions 0 and 1 share one layout and differ only in the user hint;
                    // position 0 also exposes the main checkbox.
                    case 0: 
                    case 1: {
                        ((TextInputLayout)rootView.findViewById(R.id.userLayout)).setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.secretLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.thirdSectionHeader).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.uuidLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.detailsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                        if (position != 0) break;
                        mainCheckBox.setVisibility(View.VISIBLE);
                        // Re-reads the checkbox so that switching away from position 0 and back
                        // restores the optional field's earlier visibility.
                        rootView.findViewById(R.id.optionalLayout).setVisibility(mainCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                        break;
                    }
                    // Position 2 hides options, advanced, address and alias, and leaves
                    // detailsGroup and the extra field as they were.
                    case 2: {
                        ((TextInputLayout)rootView.findViewById(R.id.secretLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        break;
                    }
                    // Position 3 also hides the secret field, which the common reset had just
                    // shown.
                    case 3: {
                        rootView.findViewById(R.id.secretLayout).setVisibility(View.GONE);
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                        break;
                    }
                    // Position 4 keeps the options group but hides the third section with its user
                    // and uuid fields and the details group; as the last case it needs no break.
                    case 4: {
                        ((TextInputLayout)rootView.findViewById(R.id.secretLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.thirdSectionHeader).setVisibility(View.GONE);
                        rootView.findViewById(R.id.userLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.uuidLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.detailsGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        // Click listeners, not checked-change listeners, drive these handlers, so programmatic
        // setChecked calls do not toggle the related views.
        mainCheckBox.setOnClickListener(v -> onMainCheckChanged(v));
        tlsCheckBox.setOnClickListener(v -> onTlsClicked(v));
        enableCheckBox.setOnClickListener(v -> onEnableClicked(v));
        // Marks a new profile so the saved JSON carries the extra flag.
        hasExisting = true;
        // The content view is attached last; show has to be called after this.
        dialog.setView(rootView);
    }

    /**
     * Inflates a new layout and fills it from a stored profile JSON. The widget setup mirrors
     * buildForm, but the protocol spinner is locked and values from the JSON override the
     * preference defaults.
     */
    public void fillFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_profile_editor, null);

        View formTopBar = rootView.findViewById(R.id.headerBar);
        formTopBar.setBackgroundColor(settings.getTintColor());
        ((TextView) rootView.findViewById(R.id.headerTitle)).setTextColor(settings.getTintColor());
        rootView.findViewById(R.id.saveButton).setBackgroundTintList(
                ColorStateList.valueOf(settings.getTintColor()));

        titleInput = rootView.findViewById(R.id.titleInput);
        aliasInput = rootView.findViewById(R.id.aliasInput);
        fileSpinner = rootView.findViewById(R.id.fileSpinner);
        modeSpinner = rootView.findViewById(R.id.modeSpinner);
        securitySpinner = rootView.findViewById(R.id.securitySpinner);
        addressInput = rootView.findViewById(R.id.addressInput);
        extraInput = rootView.findViewById(R.id.extraInput);
        secretInput = rootView.findViewById(R.id.secretInput);
        hostInput = rootView.findViewById(R.id.hostInput);
        sniInput = rootView.findViewById(R.id.sniInput);
        userInput = rootView.findViewById(R.id.userInput);
        uuidInput = rootView.findViewById(R.id.uuidInput);
        optionalInput = rootView.findViewById(R.id.optionalInput);
        pathInput = rootView.findViewById(R.id.pathInput);
        remarksInput = rootView.findViewById(R.id.remarksInput);
        checkedSecretInput = rootView.findViewById(R.id.checkedSecretInput);
        altInput = rootView.findViewById(R.id.altInput);
        tlsCheckBox = rootView.findViewById(R.id.tlsCheckBox);
        mainCheckBox = rootView.findViewById(R.id.mainCheckBox);
        enableCheckBox = rootView.findViewById(R.id.enableCheckBox);
        dateLayout = rootView.findViewById(R.id.dateLayout);
        noteInput = rootView.findViewById(R.id.noteInput);
        dateLabel = rootView.findViewById(R.id.dateLabel);

        dateLayout.setBoxStrokeColor(settings.getTintColor());
        tlsCheckBox.setTextColor(settings.getTintColor());
        mainCheckBox.setTextColor(settings.getTintColor());
        enableCheckBox.setTextColor(settings.getTintColor());
        tlsCheckBox.setTextSize(1, 8f);
        mainCheckBox.setTextSize(1, 8f);
        enableCheckBox.setTextSize(1, 8f);
        dateLabel.setTextSize(1, 8f);
        ((TextView) rootView.findViewById(R.id.captionText))
                .setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.summaryText))
                .setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
        dateLabel.setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
        tlsCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getTintColor()));
        mainCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getTintColor()));
        enableCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getTintColor()));

        int[] sections = {
                R.id.firstSectionHeader, R.id.secondSectionHeader, R.id.thirdSectionHeader,
                R.id.fourthSectionHeader, R.id.fifthSectionHeader
        };
        for (int section : sections) {
            TextView sectionText = rootView.findViewById(section);
            sectionText.setTextColor(settings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(section).setBackgroundColor(settings.getTintColor());
        }

        int[] fields = {
                R.id.firstExtraLayout, R.id.secondExtraLayout, R.id.thirdExtraLayout, R.id.fourthExtraLayout,
                R.id.secretLayout, R.id.hostLayout, R.id.userLayout, R.id.uuidLayout, R.id.pathLayout,
                R.id.remarksLayout, R.id.optionalLayout,
                R.id.extraLayout, R.id.addressLayout, R.id.aliasLayout,
        };
        for (int field : fields) {
            TextInputLayout layout = rootView.findViewById(field);
            layout.setBoxStrokeColor(settings.getTintColor());
        }

        try {
            String[] flavors = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> flavorList = new ArrayList<>();
            for (String flavor : flavors) {
                flavorList.add(flavor);
            }
            ImageListAdapter fileAdapter = new ImageListAdapter(context, flavorList);
            fileSpinner.setAdapter(fileAdapter);
        } catch (Exception error) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), error.getMessage());
        }

        protocolSpinner = rootView.findViewById(R.id.protocolSpinner);
        // The protocol is fixed for an existing profile, but the listener below still lays out the
        // form for the loaded position.
        protocolSpinner.setEnabled(false);
        protocolSpinner.setSelection(preferences.getInt(StringDecoder.decode("", ""), 0));
        securitySpinner.setEnabled(false);
        securitySpinner.setSelection(preferences.getInt(StringDecoder.decode("", ""), 0));
        // Same rules as in buildForm, except that position 2 also hides the extra field and
        // position 3 sets a hint on the address field before hiding it.
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                rootView.findViewById(R.id.thirdSectionHeader).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.uuidLayout).setVisibility(View.VISIBLE);
                mainCheckBox.setVisibility(View.GONE);
                rootView.findViewById(R.id.secretLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.optionalLayout).setVisibility(View.GONE);
                switch (position) {
                    case 0: 
                    case 1: {
                        ((TextInputLayout)rootView.findViewById(R.id.userLayout)).setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.secretLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.thirdSectionHeader).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.uuidLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.detailsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                        if (position != 0) break;
                        mainCheckBox.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.optionalLayout).setVisibility(mainCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case 2: {
                        ((TextInputLayout)rootView.findViewById(R.id.secretLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                        break;
                    }
                    case 3: {
                        rootView.findViewById(R.id.secretLayout).setVisibility(View.GONE);
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.addressLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                        break;
                    }
                    case 4: {
                        ((TextInputLayout)rootView.findViewById(R.id.secretLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)rootView.findViewById(R.id.hostLayout)).setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(R.id.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.thirdSectionHeader).setVisibility(View.GONE);
                        rootView.findViewById(R.id.userLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.uuidLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.detailsGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.aliasLayout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.extraLayout).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        // Wired to a second set of handlers that behave the same as the ones buildForm uses.
        mainCheckBox.setOnClickListener(v -> onMainCheckToggled(v));
        tlsCheckBox.setOnClickListener(v -> onTlsToggled(v));
        enableCheckBox.setOnClickListener(v -> onEnableChanged(v));
        // JSONObject.getString, getBoolean and getInt throw for absent keys, so only values
        // guarded by has() are optional; every other key has to be present for loading to reach
        // the later widgets.
        try {
            hasExisting = json.has(StringDecoder.decode("", ""));
            titleInput.setText(json.getString(StringDecoder.decode("", "")));
            // Secret and SNI text appear only when their boolean flags are true; stored values go
            // through AppHelper.encryptText before display, whereas saving uses
            // AppHelper.encryptWithKey.
            secretInput.setText(json.getBoolean(StringDecoder.decode("", "")) ? AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            sniInput.setText(json.getBoolean(StringDecoder.decode("", "")) ? AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            hostInput.setText(AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))));
            userInput.setText(json.getString(StringDecoder.decode("", "")));
            uuidInput.setText(json.getString(StringDecoder.decode("", "")));
            // Path and optional fields need both their key present and their flag true; otherwise
            // they stay empty.
            pathInput.setText(json.has(StringDecoder.decode("", "")) && json.getBoolean(StringDecoder.decode("", "")) ? AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            remarksInput.setText(json.has(StringDecoder.decode("", "")) ? json.getString(StringDecoder.decode("", "")) : "");
            optionalInput.setText(json.has(StringDecoder.decode("", "")) && json.getBoolean(StringDecoder.decode("", "")) ? AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            // An absent key means unchecked; setChecked does not fire the click handler, so the
            // optional field's visibility is set explicitly further down.
            mainCheckBox.setChecked(json.has(StringDecoder.decode("", "")) ? json.getBoolean(StringDecoder.decode("", "")) : false);
            tlsCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            // Reads the checkbox set on the previous line, so these two fields depend on the
            // loaded TLS flag.
            checkedSecretInput.setText(tlsCheckBox.isChecked() ? AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            altInput.setText(tlsCheckBox.isChecked() ? AppHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            // Compares the stored file name with each asset name after stripping two substrings.
            // There is no break, so with several matches the last index wins; with none, the
            // spinner keeps its current selection.
            String[] flavors = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < flavors.length; ++i) {
                if (!flavors[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(json.getString(StringDecoder.decode("", "")))) continue;
                fileSpinner.setSelection(i);
            }
            noteInput.setText(json.has(StringDecoder.decode("", "")) ? json.getString(StringDecoder.decode("", "")) : "");
            // Selecting the stored protocol lets the listener installed above lay out the form for
            // that position.
            protocolSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            modeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            securitySpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // TLS group visibility is set directly because setChecked did not run onTlsToggled.
            rootView.findViewById(R.id.tlsGroup).setVisibility(json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            // Only protocol 0 uses the optional field, so its visibility is restored only in that
            // case and only when the key exists.
            if (json.getInt(StringDecoder.decode("", "")) == 0 && json.has(StringDecoder.decode("", ""))) {
                rootView.findViewById(R.id.optionalLayout).setVisibility(json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            }
            // The date entry holds epoch milliseconds and a suffix text joined by a delimiter;
            // index 0 is parsed as a long and index 1 is appended to the label.
            if (json.has(StringDecoder.decode("", ""))) {
                enableCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
                // A stored value of 0 means no date was chosen, so the date views keep their
                // layout visibility.
                if (Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]) != 0L) {
                    selectedDateMillis = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                    String string = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                    long l = Calendar.getInstance().getTimeInMillis();
                    DateFormat fmt = DateFormat.getDateInstance();
                    // Whole days left, truncated toward zero. A date 36 hours ahead gives
                    // 129,600,000 ms, which is 1 day; a date in the past gives zero or a negative
                    // count.
                    long days = (selectedDateMillis - l) / 1000L / 60L / 60L / 24L;
                    // 0 is View.VISIBLE and 8 is View.GONE.
                    dateLabel.setVisibility(0);
                    dateLayout.setVisibility(0);
                    // Formats once to test the prefix, then picks one of two patterns for the
                    // label text.
                    if (String.format(StringDecoder.decode("", ""), days, fmt.format(selectedDateMillis)).startsWith(StringDecoder.decode("", ""))) {
                        dateLabel.setText(String.format(StringDecoder.decode("", ""), days, fmt.format(selectedDateMillis)) + string);
                    } else {
                        dateLabel.setText(String.format(StringDecoder.decode("", ""), days, fmt.format(selectedDateMillis)) + string);
                    }
                }
            } else {
                // Without the key, the date state is cleared to match an unchecked enable box.
                selectedDateMillis = 0L;
                enableCheckBox.setChecked(false);
                dateLabel.setVisibility(8);
                dateLayout.setVisibility(8);
            }
        }
        catch (Exception exception) {
            // Missing or malformed entries leave the form partly filled.
        }
        dialog.setView(rootView);
    }

    /**
     * Must run after buildForm or fillFromJson because it looks the buttons up in rootView; the
     * callback is captured for the save handler.
     */
    public void bindButtons(ResultCallback callback) {
        rootView.findViewById(R.id.cancelButton).setOnClickListener(v -> onCancelClicked(v));
        rootView.findViewById(R.id.saveButton).setOnClickListener(v -> onSaveClicked(callback, v));
    }

    /**
     * Shows whichever content view the last builder attached.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Click handler for buildForm's main checkbox; the optional field is shown only while the box
     * is checked.
     */
    private void onMainCheckChanged(View view) {
        if (mainCheckBox.isChecked()) {
            rootView.findViewById(R.id.optionalLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.optionalLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the TLS group only while the box is checked.
     */
    public final void onTlsClicked(View view) {
        if (tlsCheckBox.isChecked()) {
            rootView.findViewById(R.id.tlsGroup).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tlsGroup).setVisibility(View.GONE);
        }
    }

    /**
     * Checking shows the date box and opens the picker. Unchecking hides both date views and
     * clears the date, so the next save writes 0 as the date part.
     */
    private void onEnableClicked(View view) {
        if (enableCheckBox.isChecked()) {
            dateLayout.setVisibility(0);
            showDatePicker(context);
        } else {
            dateLabel.setVisibility(8);
            dateLayout.setVisibility(8);
            selectedDateMillis = 0L;
        }
    }

    /**
     * Edit-form counterpart of onMainCheckChanged, with the same visibility rule.
     */
    private void onMainCheckToggled(View view) {
        if (mainCheckBox.isChecked()) {
            rootView.findViewById(R.id.optionalLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.optionalLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Edit-form counterpart of onTlsClicked.
     */
    public final void onTlsToggled(View view) {
        if (tlsCheckBox.isChecked()) {
            rootView.findViewById(R.id.tlsGroup).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tlsGroup).setVisibility(View.GONE);
        }
    }

    /**
     * Edit-form counterpart of onEnableClicked; unchecking clears selectedDateMillis.
     */
    public final void onEnableChanged(View view) {
        if (enableCheckBox.isChecked()) {
            dateLayout.setVisibility(0);
            showDatePicker(context);
        } else {
            dateLabel.setVisibility(8);
            dateLayout.setVisibility(8);
            selectedDateMillis = 0L;
        }
    }

    /**
     * Closes without calling the callback, so all edits are discarded.
     */
    public final void onCancelClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Collects every widget into a new JSONObject and passes it to the callback. On any exception
     * a toast shows the message, the dialog stays open and the callback is not called.
     */
    public final void onSaveClicked(ResultCallback callback, View view) {
        JSONObject json = new JSONObject();
        try {
            // The index is applied to a fresh asset listing that is expected to match the
            // adapter's order; with nothing selected it is -1, and the lookup throws into the
            // catch.
            int fileIndex = fileSpinner.getSelectedItemPosition();
            String[] flavors = context.getAssets().list(StringDecoder.decode("", ""));
            // The main flag counts only for protocol position 0; any other protocol saves it as
            // false and its optional field as empty, whatever the checkbox shows.
            boolean main = protocolSpinner.getSelectedItemPosition() == 0
                    ? mainCheckBox.isChecked()
                    : false;
            json.put(StringDecoder.decode("", ""), titleInput.getText().toString());
            json.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            // Strips the same two substrings that fillFromJson removes before comparing, so the
            // saved name selects the same spinner item when the profile is reloaded.
            json.put(StringDecoder.decode("", ""), flavors[fileIndex].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), securitySpinner.getSelectedItemPosition());
            // Address text passes through transformM, then transformL, then encryptWithKey. The
            // alias field below uses the same chain, while secret, host, SNI and path go only
            // through encryptWithKey.
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(AppHelper.transformL(AppHelper.transformM(addressInput.getText().toString()))));
            // The same encoded address is written under a second key.
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(AppHelper.transformL(AppHelper.transformM(addressInput.getText().toString()))));
            json.put(StringDecoder.decode("", ""), "");
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(secretInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(AppHelper.transformL(AppHelper.transformM(aliasInput.getText().toString()))));
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(hostInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(sniInput.getText().toString()));
            // User, uuid, remarks and note are stored as plain text.
            json.put(StringDecoder.decode("", ""), userInput.getText().toString());
            json.put(StringDecoder.decode("", ""), uuidInput.getText().toString());
            json.put(StringDecoder.decode("", ""), AppHelper.encryptWithKey(pathInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), remarksInput.getText().toString());
            json.put(StringDecoder.decode("", ""), tlsCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), false);
            // TLS-only fields are written as empty strings when the TLS box is unchecked, matching
            // how fillFromJson leaves them empty.
            json.put(StringDecoder.decode("", ""), tlsCheckBox.isChecked() ? AppHelper.encryptWithKey(checkedSecretInput.getText().toString()) : "");
            json.put(StringDecoder.decode("", ""), tlsCheckBox.isChecked() ? AppHelper.encryptWithKey(altInput.getText().toString()) : "");
            json.put(StringDecoder.decode("", ""), main);
            json.put(StringDecoder.decode("", ""), main ? AppHelper.encryptWithKey(optionalInput.getText().toString()) : "");
            json.put(StringDecoder.decode("", ""), enableCheckBox.isChecked());
            // Millis, a delimiter and the current time text from formatTime(-100); fillFromJson
            // later splits on that delimiter. With no date chosen, the entry starts with 0, which
            // fillFromJson treats as no date.
            json.put(StringDecoder.decode("", ""), selectedDateMillis + StringDecoder.decode("", "") + formatTime(-100));
            json.put(StringDecoder.decode("", ""), noteInput.getText().toString());
            if (hasExisting) {
                json.put(StringDecoder.decode("", ""), true);
            }
            // Dismissal follows the callback, so if the callback throws, the dialog stays open and
            // a toast reports the message.
            callback.onResult(json);
            dialog.dismiss();
        }
        catch (Exception exception) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), exception.getMessage());
        }
    }

    /**
     * Stores the picked day together with the current time of day, because Calendar.set(year,
     * month, day) leaves the hour, minute and second taken from Calendar.getInstance untouched.
     */
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        selectedDateMillis = calendar.getTimeInMillis();
    }

    /**
     * Positive-button handler. It reads the picker's date, rejects any moment before the time
     * captured when the picker opened, and otherwise shows the days left, the formatted date and
     * the current time. Because the time of day is now, choosing today passes the check and shows
     * 0 days.
     */
    public final void onDatePositive(DatePickerDialog picker, long todayMillis, Context context, DialogInterface dialog, int which) {
        DateFormat fmt = DateFormat.getDateInstance();
        DatePicker datePicker = picker.getDatePicker();
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        selectedDateMillis = calendar.getTimeInMillis();
        // A past date clears the selection and shows a toast with duration 0, which is
        // Toast.LENGTH_SHORT; the enable box stays checked.
        if (selectedDateMillis < todayMillis) {
            selectedDateMillis = 0L;
            Toast.makeText(context, StringDecoder.decode("", ""), 0).show();
        } else {
            // Accepting the preset tomorrow gives a difference of at least 86,400,000 ms, so days
            // is 1.
            long days = (selectedDateMillis - todayMillis) / 1000L / 60L / 60L / 24L;
            dateLabel.setVisibility(0);
            if (String.format(StringDecoder.decode("", ""), days, fmt.format(selectedDateMillis)).startsWith(StringDecoder.decode("", ""))) {
                dateLabel.setText(String.format(StringDecoder.decode("", ""), days, fmt.format(selectedDateMillis)) + formatTime(-100));
            } else {
                dateLabel.setText(String.format(StringDecoder.decode("", ""), days, fmt.format(selectedDateMillis)) + formatTime(-100));
            }
        }
    }

    /**
     * Negative button: clears the date, unchecks the enable box and hides both date views.
     */
    public final void onDateCancelled(DialogInterface dialog, int which) {
        dateLabel.setVisibility(8);
        selectedDateMillis = 0L;
        enableCheckBox.setChecked(false);
        dateLayout.setVisibility(8);
    }

    /**
     * Runs when the picker is cancelled rather than answered through a button, and resets the same
     * state as the negative button.
     */
    public final void onDateDismissed(DialogInterface dialog) {
        dateLabel.setVisibility(8);
        selectedDateMillis = 0L;
        dateLayout.setVisibility(8);
        enableCheckBox.setChecked(false);
    }

    /**
     * Opens a date picker preset to tomorrow and wires its buttons to the handlers above; the
     * moment captured here is later the lower bound for a valid date.
     */
    public final void showDatePicker(Context context) {
        // Keeps a previous label visible while the picker is open; empty text hides it.
        dateLabel.setVisibility(dateLabel.getText().toString().isEmpty() ? 8 : 0);
        Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();
        // Adds 86,400,000 ms, one day, so the picker starts on tomorrow.
        calendar.setTimeInMillis(today + 24L * 60L * 60L * 1000L);
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH (zero-based) and DAY_OF_MONTH, which
        // DatePickerDialog takes in the same form.
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        // Preselecting tomorrow means a save made before any picker button is pressed still
        // carries a date.
        selectedDateMillis = calendar.getTimeInMillis();
        DatePickerDialog datePicker = new DatePickerDialog(context, (dp, y, m, d) -> onDateSet(dp, y, m, d), year, month, day);
        // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE; replacing these buttons
        // routes them to onDatePositive and onDateCancelled.
        datePicker.setButton(-1, StringDecoder.decode("", ""),
                (dialog, which) -> onDatePositive(datePicker, today, context, dialog, which));
        datePicker.setButton(-2, StringDecoder.decode("", ""),
                (dialog, which) -> onDateCancelled(dialog, which));
        datePicker.setOnCancelListener(dialog -> onDateDismissed(dialog));
        datePicker.show();
    }

    /**
     * Returns the current time as text. Mode 0 gives an empty string, 2 and 1 use fixed patterns
     * (2 with the default locale), and any other value, such as the -100 used in this class, uses
     * the device format from android.text.format.DateFormat.getTimeFormat.
     */
    public final String formatTime(int mode) {
        if (mode != 0) {
            // Formats the current moment rather than selectedDateMillis, so the saved suffix is
            // the time of saving.
            Date date = new Date(System.currentTimeMillis());
            DateFormat fmt;
            if (mode == 2) {
                fmt = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
            } else if (mode == 1) {
                fmt = new SimpleDateFormat(StringDecoder.decode("", ""));
            } else {
                fmt = android.text.format.DateFormat.getTimeFormat(context);
            }
            return fmt.format(date);
        }
        return "";
    }

}
