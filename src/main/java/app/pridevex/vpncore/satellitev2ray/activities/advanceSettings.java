/*
 * Drives the advanced settings screen, binding nine text inputs, nine input layouts, eleven
 * clickable rows and nine checkboxes to the shared config returned by getConfig(). Edits go
 * straight to the config: text watchers store every change, checkbox clicks store their own state,
 * and option rows flip their checkbox before storing it. A lock flag read once in onCreate
 * disables inputs and checkboxes, stops rows from flipping and keeps the preferences dialog from
 * opening. Stored values are loaded into the widgets only after every listener is attached, so
 * loading text also writes it back through the watchers.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.CredentialsDialog;
import unnamed.DeviceInfoHelper;
import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.Logger;
import unnamed.StringDecoder;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * These serve as loop counters in onCreate; because they are fields rather than locals, they
     * keep their end values afterwards (i at 11, and k, l and m at 9).
     */
    public int i = 0, k = 0, l = 0, m = 0;
    /**
     * Filled from index 0 to 8 in onCreate, in the order of cb_ids; the handlers only use indices
     * 1 to 7, which hold the option checkboxes.
     */
    public final CheckBox[] items = new CheckBox[10];
    /**
     * Holds the clickable rows, filled from index 0 to 10 in the order of rb_ids.
     */
    public final View[] buttons = new View[13];
    /**
     * Index order matches inputIds and the config field each watcher writes; for example, index 5
     * is the factor field, which is parsed as an int.
     */
    public final EditText[] input_text = new EditText[9];
    public final TextInputLayout[] til = new TextInputLayout[9];

    /**
     * Returns the flipped state so handleOptionClick can invert a checkbox: false gives true, and
     * true gives false.
     */
    public final boolean toggled(boolean checked) {
        return !checked;
    }

    /**
     * A fresh dialog is built on each call, with a listener that refreshes the two labels when the
     * dialog reports reset or confirm; when locked, the dialog is built but never shown, so the
     * labels stay as they are.
     */
    public final void showPrefDialog(TextView prefName1, TextView prefName2, boolean is_locked, View view) {
        CredentialsDialog dialog = new CredentialsDialog(this);
        dialog.setCallback(new PrefRefreshListener(this, prefName1, prefName2));

        if (!is_locked) {
            dialog.showDialog();
        }
    }

    /**
     * A CheckBox has already toggled itself by the time its click listener runs, so isChecked()
     * gives the new state, which goes straight to the matching config setter; ids with no branch
     * here, such as the panel checkbox, change nothing.
     */
    public final void handleCheckBoxClick(View thing) {
        if (thing.getId() == R.id.checkbox_app) {
            getConfig().setAppOption(items[1].isChecked());
        } else if (thing.getId() == R.id.checkbox_bypass) {
            getConfig().setBypassOption(items[2].isChecked());
        } else if (thing.getId() == R.id.checkbox_ipv6) {
            getConfig().setIpv6Option(items[3].isChecked());
        } else if (thing.getId() == R.id.checkbox_dpi) {
            getConfig().setDpiOption(items[4].isChecked());
        } else if (thing.getId() == R.id.checkbox_dpi2) {
            getConfig().setDpi2Option(items[5].isChecked());
        } else if (thing.getId() == R.id.checkbox_dpi3) {
            getConfig().setDpi3Option(items[6].isChecked());
        } else if (thing.getId() == R.id.checkbox_payload_fragment) {
            getConfig().setPayloadFragmentOption(items[7].isChecked());
        }
    }

    /**
     * Clicking a row flips its checkbox unless locked, then stores the checkbox state either way,
     * so a locked row rewrites the unchanged value. setChecked does not fire the checkbox's click
     * listener, so handleCheckBoxClick does not also run. Example: when unlocked, option_ipv6 with
     * items[3] unchecked makes it checked and calls setIpv6Option(true). Rows with no branch, such
     * as the save row, do nothing.
     */
    public final void handleOptionClick(boolean is_locked, View thing) {
        if (thing.getId() == R.id.option_app) {
            if (!is_locked) {
                items[1].setChecked(toggled(items[1].isChecked()));
            }

            getConfig().setAppOption(items[1].isChecked());
        } else if (thing.getId() == R.id.option_bypass) {
            if (!is_locked) {
                items[2].setChecked(toggled(items[2].isChecked()));
            }

            getConfig().setBypassOption(items[2].isChecked());
        } else if (thing.getId() == R.id.option_ipv6) {
            if (!is_locked) {
                items[3].setChecked(toggled(items[3].isChecked()));
            }

            getConfig().setIpv6Option(items[3].isChecked());
        } else if (thing.getId() == R.id.option_dpi) {
            if (!is_locked) {
                items[4].setChecked(toggled(items[4].isChecked()));
            }

            getConfig().setDpiOption(items[4].isChecked());
        } else if (thing.getId() == R.id.option_dpi2) {
            if (!is_locked) {
                items[5].setChecked(toggled(items[5].isChecked()));
            }

            getConfig().setDpi2Option(items[5].isChecked());
        } else if (thing.getId() == R.id.option_dpi3) {
            if (!is_locked) {
                items[6].setChecked(toggled(items[6].isChecked()));
            }

            getConfig().setDpi3Option(items[6].isChecked());
        } else if (thing.getId() == R.id.option_payload_fragment) {
            if (!is_locked) {
                items[7].setChecked(toggled(items[7].isChecked()));
            }

            getConfig().setPayloadFragmentOption(items[7].isChecked());
        }
    }

    /**
     * Back opens the main client screen with no transition animation and closes this one, whereas
     * the toolbar arrow only finishes.
     */
    @Override
    public void onBackPressed() {
        Intent forward = new Intent(this, OpenVPNClient.class);
        forward.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(forward);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        boolean is_locked;

        // The status bar, toolbar and input outlines all take the theme colour from the config;
        // dark theme pairs it with black text and icon, otherwise white.
        getWindow().setStatusBarColor(getConfig().getThemeColor());

        setContentView(R.layout.activity_advance_settings);

        Toolbar tb = findViewById(R.id.toolbar_advanceSettings);
        tb.setTitle(resString(R.string.advance_settings));
        tb.setSubtitle(StringDecoder.decode("", ""));
        tb.setBackgroundColor(getConfig().getThemeColor());
        tb.setTitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        tb.setSubtitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        tb.setNavigationIcon(getConfig().isDarkTheme() ? R.drawable.back_arrow_icon_blk : R.drawable.back_arrow_icon_white);
        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(v -> {
            finish();
        });

        // Any exception during setup, such as one caused by a view id missing from the layout, is
        // only logged with its message, and the steps after the failing one are skipped, leaving
        // later widgets unbound.
        try {
            // Row ids in the order that buttons is filled; indices 1 to 7 are the rows
            // handleOptionClick acts on.
            int[] rb_ids = {
                    R.id.advance, R.id.option_app, R.id.option_bypass, R.id.option_ipv6, R.id.option_dpi, R.id.option_dpi2, R.id.option_dpi3, R.id.option_payload_fragment, R.id.option_dpi_en, R.id.share_tethering_reset_settings,
                    R.id.save_advanceSettings
            };

            // Aligned with rb_ids by index, so row n and checkbox n refer to the same option for
            // indices 1 to 7.
            int[] cb_ids = {
                    R.id.checkbox_panel, R.id.checkbox_app, R.id.checkbox_bypass, R.id.checkbox_ipv6, R.id.checkbox_dpi, R.id.checkbox_dpi2, R.id.checkbox_dpi3, R.id.checkbox_payload_fragment, R.id.checkbox_dpi_en
            };

            int[] layoutIds = {
                    R.id.layout_primary, R.id.layout_secondary, R.id.layout_pav_hsone, R.id.layout_pav_hstwo, R.id.layout_pav_hsthree,
                    R.id.layout_pav_factor, R.id.layout_pav_bricks, R.id.layout_pav_delay_start, R.id.layout_extra
            };

            int[] inputIds = {
                    R.id.input_primary, R.id.input_secondary, R.id.input_pav_hsone, R.id.input_pav_hstwo, R.id.input_pav_hsthree, R.id.input_pav_factor, R.id.input_pav_bricks, R.id.input_pav_delay_start, R.id.input_extra
            };

            // Read once; the lambdas below capture this value, so a lock change while the screen
            // is open has no effect until the screen is created again.
            is_locked = DeviceInfoHelper.isLocked();

            for (l = 0; l < input_text.length; l++) {
                input_text[l] = findViewById(inputIds[l]);
                input_text[l].setEnabled(!is_locked);
                input_text[l].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }

            for (m = 0; m < til.length; m++) {
                til[m] = findViewById(layoutIds[m]);
                til[m].setBoxStrokeColor(getConfig().getThemeColor());
            }

            // Each watcher ignores the CharSequence it is given and rereads its own field,
            // trimming spaces before storing.
            input_text[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[0].getText().toString().trim();

                    getConfig().setPrimaryField(text);
                }
            });

            input_text[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The watchers on input_text[1] and input_text[2] both build the same value
                    // (field 1, then a decoded delimiter, then field 2), so an edit to either
                    // stores the pair together; the getter later hands them back as two array
                    // elements.
                    String sl1 = input_text[1].getText().toString().trim(), sl2 = input_text[2].getText().toString().trim(),
                            dlm = StringDecoder.decode("", "");
                    String value = sl1 + dlm + sl2;
                    getConfig().setSecondaryAndHsOne(value);
                }
            });

            input_text[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String sl1 = input_text[1].getText().toString().trim(), sl2 = input_text[2].getText().toString().trim(),
                            dlm = StringDecoder.decode("", "");
                    String value = sl1 + dlm + sl2;
                    getConfig().setSecondaryAndHsOne(value);
                }
            });

            input_text[3].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[3].getText().toString().trim();

                    getConfig().setPavHsTwo(text);
                }
            });

            input_text[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[4].getText().toString().trim();

                    getConfig().setPavHsThree(text);
                }
            });

            input_text[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[5].getText().toString().trim();
                    try {
                        // Empty text is replaced by a decoded default before parsing; text that is
                        // not a valid int, such as a lone minus sign or a number beyond the int
                        // range, throws and is ignored, so the config keeps the last value that
                        // parsed. Example: typing 1, 2, a stores 1, then 12, then leaves 12.
                        int value = Integer.parseInt((text.isEmpty() ? StringDecoder.decode("", "") : text));

                        getConfig().setPavFactor(value);
                    } catch (NumberFormatException ignored) {
                    }
                }
            });

            input_text[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[6].getText().toString().trim();

                    getConfig().setPavBricks(text);
                }
            });


            input_text[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[7].getText().toString().trim();

                    getConfig().setPavDelayStart(text);
                }
            });

            input_text[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input_text[8].getText().toString().trim();
                    try {
                        // Same parse-or-keep rule as the factor field: only text that parses as an
                        // int reaches setExtraField.
                        int value = Integer.parseInt((text.isEmpty() ? StringDecoder.decode("", "") : text));
                        getConfig().setExtraField(value);
                    } catch (NumberFormatException ignored) {
                    }
                }
            });

            // Every row gets the same handler; n is a final copy of the loop index, and the bound
            // 11 equals the length of rb_ids.
            for (i = 0; i < 11; i++) {
                buttons[i] = findViewById(rb_ids[i]);
                final int n = i;
                buttons[n].setOnClickListener(v -> handleOptionClick(is_locked, v));
            }

            // Each checkbox, including the panel one at index 0, is disabled when locked and
            // tinted with the theme colour; the bound 9 equals the length of cb_ids.
            for (k = 0; k < 9; k++) {
                items[k] = findViewById(cb_ids[k]);
                final int n = k;
                items[n].setOnClickListener(v -> handleCheckBoxClick(v));
                items[n].setEnabled(!is_locked);
                items[n].setButtonTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
            }

            TextView prefName1 = findViewById(R.id._prefName1), prefName2 = findViewById(R.id._prefName2);

            // The labels start as a decoded prefix plus a stored preference, the same text
            // PrefRefreshListener rewrites after the dialog.
            prefName1.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            prefName2.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            findViewById(R.id.category_preferences).setOnClickListener(v -> showPrefDialog(prefName1, prefName2, is_locked, v));

            // Loading runs after the watchers are attached, so each setText fires its watcher and
            // writes the value back. When input_text[1] is set, the combined value is briefly
            // stored with whatever input_text[2] holds at that moment, until input_text[2] is set
            // and the pair is rebuilt.
            String[] secondaryAndHsOne = getConfig().getSecondaryAndHsOne();
            input_text[0].setText(getConfig().getPrimaryField());
            input_text[1].setText(secondaryAndHsOne[0]);
            input_text[2].setText(secondaryAndHsOne[1]);
            input_text[3].setText(getConfig().getPavHsTwo());
            input_text[4].setText(getConfig().getPavHsThree());
            input_text[5].setText(String.valueOf(getConfig().getPavFactor()));
            input_text[6].setText(getConfig().getPavBricks());
            input_text[7].setText(getConfig().getPavDelayStart());
            input_text[8].setText(String.valueOf(getConfig().getExtraField()));

            // setChecked does not fire click listeners, so loading checkboxes writes nothing back;
            // items 0 and 8 are not loaded from the config.
            items[1].setChecked(getConfig().isAppOption());
            items[2].setChecked(getConfig().isBypassOption());
            items[3].setChecked(getConfig().isIpv6Option());
            items[4].setChecked(getConfig().isDpiOption());
            items[5].setChecked(getConfig().isDpi2Option());
            items[6].setChecked(getConfig().isDpi3Option());
            items[7].setChecked(getConfig().isPayloadFragmentOption());

            ((TextView) findViewById(R.id.vpn_feilds)).setTextColor(getConfig().getThemeColor());
        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
