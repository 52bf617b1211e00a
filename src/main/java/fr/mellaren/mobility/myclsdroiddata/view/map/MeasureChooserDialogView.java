/*
 * Shows a modal dialog where a toggle picks the measure mode; when it is checked, the user also
 * enters a speed and a date and time. The static context and userConfig must be set before show is
 * called. show fills the speed in the user's distance unit and the date and time in the user's
 * timezone, then builds and shows the dialog. A checked-change listener and a text watcher both
 * keep OK disabled while the toggle is checked and the speed is empty, zero or not a number. On OK
 * the speed goes back to meters per second and is passed to the handler with the toggle state and
 * the chosen date.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.widgets.BindableDatePicker;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableTimePicker;
import com.jalrovel.delegates.Action3;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DateHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.common.utils.TimeHelper;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

import java.util.Date;
import java.util.TimeZone;

public class MeasureChooserDialogView {

    /**
     * Both static fields are read throughout show with no null check, so they must be assigned
     * before the first call or show throws NullPointerException.
     */
    public static Context context;
    public static IDisplayMobileSettings userConfig;
    /**
     * The alert dialog
     */
    private static AlertDialog alertDialog = null;

    /**
     * Shows a modal dialog to choose speed and date
     * @param hideSpeedAndDate true to hide speed and date controls
     * @param defaultSpeed default speed in meters per second value
     * @param defaultDate default date
     * @param onValidateHandler action called on validation with the mode, the speed and the date
     */
    public static void show(boolean hideSpeedAndDate, final double defaultSpeed, final Date defaultDate, final Action3<Boolean, Double, Date> onValidateHandler) {

        Date currentDate;

        // A null default date falls back to the current time, so the pickers always open on a real
        // date.
        if (defaultDate == null) {
            currentDate = new Date();
        } else {
            currentDate = defaultDate;
        }

        //inflate the popup's layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the dialog takes this view through setView further down.
        View alertLayout = inflater.inflate(R.layout.measure_chooser_dialog, null);

        final EditText speedInput = (EditText) alertLayout.findViewById(R.id.speedInput);
        final TextView speedUnit = (TextView) alertLayout.findViewById(R.id.speedUnit);
        final BindableDatePicker dateInput = (BindableDatePicker) alertLayout.findViewById(R.id.dateInput);
        final BindableTimePicker timeInput = (BindableTimePicker) alertLayout.findViewById(R.id.timeInput);
        final TextView localeOrUtc = (TextView) alertLayout.findViewById(R.id.localeOrUtc);

        final LinearLayout speedLayout = (LinearLayout) alertLayout.findViewById(R.id.speedLayout);
        final LinearLayout dateAndTimeLayout = (LinearLayout) alertLayout.findViewById(R.id.dateAndTimeLayout);
        final CompoundButton toggleButtonMode = (CompoundButton) alertLayout.findViewById(R.id.toggleButtonMode);

        // Only the 24-hour setting changes the picker; any other hour format leaves its default
        // mode.
        if (userConfig.getHourFormat() == SettingsAppAllEnums.HourFormatSettingsAppEnum.HOUR_FORMAT_24) {
            timeInput.setIs24HourView(true);
        }

        // A zero default leaves the field empty. Any other value is shown in the user's unit,
        // rounded by the round_value resource.
        if (defaultSpeed != 0) {
            speedInput.setText(DataFormaterHelper.convertToSpeedFormat(defaultSpeed, context.getApplicationContext().getResources().getInteger(R.integer.round_value),
                    MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat()), false));
        }
        speedInput.requestFocus();
        speedUnit.setText(DataFormaterHelper.getSpeedUnit(MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat())));

        // The date is split in the user's timezone, so the picker matches the local or UTC label
        // set just below.
        final TimeZone timezone = DateHelper.getTimezone(userConfig);
        DateHelper dateHelper = DateHelper.fromDate(currentDate, timezone);
        int year = dateHelper.getYear();
        int month = dateHelper.getMonth();
        int day = dateHelper.getDay();
        dateInput.getDateProperty().setValue(new DateHelper(year, month, day));

        // The time is split in the same timezone as the date, so the two pickers agree.
        TimeHelper timeHelper = TimeHelper.fromDate(currentDate, timezone);
        int hour = timeHelper.getHours();
        int minute = timeHelper.getMinutes();
        timeInput.getTimeProperty().setValue(new TimeHelper(hour, minute));

        localeOrUtc.setText(MessageValueFactory.createStringFromResourceEnum(userConfig.getTimezoneFormat()));

        // The toggle is set here, before its listener is attached further down, so this initial
        // state does not trigger that listener.
        if (!hideSpeedAndDate) {
            toggleButtonMode.setChecked(true);
            speedLayout.setVisibility(View.VISIBLE);
            dateAndTimeLayout.setVisibility(View.VISIBLE);
        } else {
            toggleButtonMode.setChecked(false);
            speedLayout.setVisibility(View.GONE);
            dateAndTimeLayout.setVisibility(View.GONE);
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        // Not cancelable, so the back key and outside taps do not close it; only OK or Cancel do.
        alert.setCancelable(false)
                .setTitle(context.getResources().getString(R.string.measure_tool_switch_mode))
                .setIcon(R.drawable.chronometer)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Speed stays 0 and the date stays "now" when the toggle is unchecked,
                        // since neither is read from the inputs in that case.
                        double speed = 0;
                        String speedInputString;

                        Date calendar = new Date();

                        if (toggleButtonMode.isChecked()) {
                            speedInputString = speedInput.getText().toString();

                            // Date and time are joined in the same timezone used to split them, so
                            // an unedited value comes back as the same instant.
                            calendar = ((DateHelper) dateInput.getDateProperty().getValue()).combineWithTimeHelperToDate((TimeHelper) timeInput.getTimeProperty().getValue(), timezone);

                            // An empty string, or text such as "12,5", makes Double.parseDouble
                            // throw NumberFormatException and the catch below runs.
                            try {
                                // Convert speed input value to meter second
                                speed = DataFormaterHelper.getSpeedInMeterPerSecond(Double.parseDouble(speedInputString), MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat()));
                            } catch (NumberFormatException exc) {
                                // The error dialog is shown on top, speed keeps its value of 0,
                                // and the handler below still runs.
                                String message = context.getResources().getString(R.string.input_speed_error);

                                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.error_dialog_title);
                                builder.setMessage(message);
                                builder.setIcon(R.drawable.uncheck);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }

                        }

                        // The handler receives the toggle state, the speed in meters per second (0
                        // when the toggle is unchecked or the input did not parse) and the date.
                        onValidateHandler.execute(toggleButtonMode.isChecked(), speed, calendar);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog; the validation handler is never called.
                        dialog.cancel();
                    }
                });

        // Dès qu'on valide avec le bouton OK, la valeur vitesse est obligatoire
        alertDialog = alert.create();
        // The dialog is created and shown before the listeners are attached, because the listeners
        // read the static alertDialog, and AlertDialog.getButton returns null until the dialog is
        // created.
        alertDialog.show();

        toggleButtonMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    speedLayout.setVisibility(View.VISIBLE);
                    dateAndTimeLayout.setVisibility(View.VISIBLE);

                    String speedTextValue = speedInput.getText().toString();

                    boolean invalid;
                    try {
                        // The speed is invalid when it is empty, zero or unparseable. For example,
                        // "0.0" parses to 0 and "abc" throws, so both disable OK.
                        invalid = speedTextValue == null || speedTextValue.length() == 0 || Double.valueOf(speedTextValue) == 0;
                    } catch (NumberFormatException exc) {
                        invalid = true;
                    }
                    if (invalid) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                } else {
                    speedLayout.setVisibility(View.GONE);
                    dateAndTimeLayout.setVisibility(View.GONE);
                    // With the toggle unchecked the speed is not needed, so OK is always enabled.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        speedInput.addTextChangedListener(new TextWatcher() {

            // This runs after every edit. For example, typing "5" with the toggle checked enables
            // OK, and clearing the field disables it again.
            public void afterTextChanged(Editable s) {

                String value = s.toString();

                boolean invalid;
                try {
                    invalid = value == null || value.length() == 0 || Double.valueOf(value) == 0;
                } catch (NumberFormatException exc) {
                    invalid = true;
                }
                if (toggleButtonMode.isChecked() && invalid) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            // These are empty because the TextWatcher interface requires them; only
            // afterTextChanged is used.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
}
