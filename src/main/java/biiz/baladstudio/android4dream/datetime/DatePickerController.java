/*
 * Declares the callbacks a date picker's parts use to read the allowed year range, the selected
 * day and the first weekday, to report year and day choices, and to register a date-change
 * listener.
 */
package biiz.baladstudio.android4dream.datetime;

interface DatePickerController {

    int getMaxYear();

    int getMinYear();

    void onYearSelected(int year);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    void onDayOfMonthSelected(int year, int month, int day);

    void tryVibrate();

    int getFirstDayOfWeek();

    /**
     * <p>
     * Set a OnDateChangedListener to be called when the user chooses a new date.
     * </p>
     * @param callBack How the parent is notified that the date has changed.
     */
    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener callBack);
}
