package unnamed;

/**
 * Told by AudioFocusHelper when the app gains or loses audio focus.
 */
public interface AudioFocusCallback {

    void onFocusGained();

    /**
     * @param canDuck true when playback may go on at a lower volume
     */
    void onFocusLost(boolean canDuck);
}
