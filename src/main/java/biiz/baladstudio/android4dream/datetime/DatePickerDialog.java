/*
 * Declares only a package-private listener with one callback that takes no arguments.
 */
package biiz.baladstudio.android4dream.datetime;

class DatePickerDialog {

    interface OnDateChangedListener {
        void onDateChanged();
    }
}
