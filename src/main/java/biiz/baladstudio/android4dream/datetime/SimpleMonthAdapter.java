/*
 * Declares only an empty nested CalendarDay type, with no state or behaviour.
 */
package biiz.baladstudio.android4dream.datetime;

class SimpleMonthAdapter {

    static class CalendarDay {
    }
}
