package garraDex;

/**
 * Starts enabled; nothing in this class changes the flag.
 */
public final class Switch {

    // Whether this switch is active or not
    public boolean enabled = true;
}
