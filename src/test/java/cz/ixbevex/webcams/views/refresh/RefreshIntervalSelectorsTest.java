/*
 * Robolectric tests of the four RefreshIntervalSelector subclasses. A millisecond value set on a
 * selector must read back unchanged with the expected label, and values off the scale are clamped
 * to its ends. assertRoundTrip checks the exact value read back, so every value used must lie on
 * one of the selector's steps.
 */
package cz.ixbevex.webcams.views.refresh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RefreshIntervalSelectorsTest {
    private static void assertRoundTrip(RefreshIntervalSelector selector, int milliseconds, String label) {
        selector.setCurrentValue(milliseconds);
        assertEquals(milliseconds, selector.getSelectedValue());
        assertEquals(label, selector.getLabel());
    }

    @Test
    public void selectorsReadBackAValueOnAStepWithItsLabel() {
        assertRoundTrip(new FullScreenRefreshIntervalSelector(RuntimeEnvironment.getApplication()), 30000, "30 s");
        assertRoundTrip(new FullScreenRefreshIntervalSelector(RuntimeEnvironment.getApplication()), 70000, "1min 10s");
        assertRoundTrip(new FullScreenRefreshIntervalSelector(RuntimeEnvironment.getApplication()), 120000, "2 min");
        assertRoundTrip(new ListRefreshIntervalSelector(RuntimeEnvironment.getApplication()), 300000, "5 min");
        assertRoundTrip(new SecondsRefreshIntervalSelector(RuntimeEnvironment.getApplication()), 8000, "8 s");
        assertRoundTrip(new SecondsRefreshIntervalSelector(RuntimeEnvironment.getApplication()), 60000, "1 min");
        MinutesRefreshIntervalSelector minutes = new MinutesRefreshIntervalSelector(RuntimeEnvironment.getApplication());
        // On the minutes selector, 0 means Manually. Whole hours use hour or hours, and mixed
        // values use the short form, as in 1h 35m.
        assertRoundTrip(minutes, 0, "Manually");
        assertRoundTrip(minutes, 600000, "10 min");
        assertRoundTrip(minutes, 95 * 60000, "1h 35m");
        assertRoundTrip(minutes, 60 * 60000, "1 hour");
        assertRoundTrip(minutes, 120 * 60000, "2 hours");
    }

    @Test
    public void aValueOffTheScaleIsClampedToItsEnds() {
        MinutesRefreshIntervalSelector minutes = new MinutesRefreshIntervalSelector(RuntimeEnvironment.getApplication());
        // Integer.MAX_VALUE clamps to the top step, 48 * 5 * 60000 = 14400000 ms. A value of 0 on
        // the seconds selector clamps up to its lowest step, 2000 ms.
        minutes.setCurrentValue(Integer.MAX_VALUE);
        assertEquals(48 * 5 * 60000, minutes.getSelectedValue());
        SecondsRefreshIntervalSelector seconds = new SecondsRefreshIntervalSelector(RuntimeEnvironment.getApplication());
        seconds.setCurrentValue(0);
        assertEquals(2000, seconds.getSelectedValue());
    }
}
