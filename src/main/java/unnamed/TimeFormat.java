/*
 * Text helpers: a null-or-empty check and two zero-padded clock formats for millisecond durations.
 */
package unnamed;

public class TimeFormat {
    public static boolean isNullOrEmpty(String text){
        return text == null || text.equals("");
    }

    /**
     * Minutes are not wrapped at 60: 125000 ms gives 02:05 and 3725000 ms gives 62:05.
     */
    public static String formatMinutesSeconds(long millis) {
        return String.format("%02d:%02d",
                millis / (60000),
                ((millis / (1000)) - ((millis / (60000)) * 60)));
    }

    /**
     * 3725000 ms gives 01:02:05, where the seconds are total seconds minus whole minutes.
     */
    public static String formatHoursMinutesSeconds(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        return String.format("%02d:%02d:%02d",
                hours,
                (int) (minutes % 60),

                millis / (1000) - ((millis / (60000)) * 60));
    }
}
