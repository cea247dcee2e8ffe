/*
 * Starts the game through GameDriver.start and checks it reaches state 4.
 */
package garraDex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void advertThenLogoAnimationAndTitle() throws Exception {
        GameDriver.start();
        assertEquals(4, GameDriver.state());
    }
}
