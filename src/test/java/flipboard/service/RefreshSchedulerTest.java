package flipboard.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshSchedulerTest {
    @Test
    public void dueOnlyWhenASectionIsAnIntervalOld() {
        FlipboardManager manager = FlipboardManager.getInstance();
        RefreshScheduler scheduler = manager.getRefreshScheduler();
        assertFalse("no sections", scheduler.shouldRefresh(System.currentTimeMillis()));
        Section section = new Section("auth/flipboard/coverstories", null, null, null, null, false);
        manager.getUser().addSection(section);
        assertTrue("never updated", scheduler.shouldRefresh(System.currentTimeMillis()));
        section.setLastUpdated(1000);
        assertFalse(scheduler.shouldRefresh(1000 + RefreshScheduler.REFRESH_INTERVAL_MILLIS - 1));
        assertTrue(scheduler.shouldRefresh(1000 + RefreshScheduler.REFRESH_INTERVAL_MILLIS));
    }
}
