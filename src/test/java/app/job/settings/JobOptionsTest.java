package app.job.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JobOptionsTest {

    @Test
    public void applyDefaultsFillsNullFieldsAndKeepsSetOnes() {
        JobOptions.Builder builder = new JobOptions.Builder().setFlexMs(960000L).setUpdateCurrent(false);
        builder.applyDefaults(new DefaultJobSettings());
        JobOptions options = builder.options;
        assertEquals(Long.valueOf(960000L), options.flexMs);
        assertEquals(false, options.updateCurrent);
        assertEquals(Long.valueOf(30L), options.backoffSeconds);
        assertEquals(Long.valueOf(0L), options.periodMs);
        assertEquals(Long.valueOf(0L), options.windowMs);
        assertEquals(Integer.valueOf(3), options.priority);
        assertEquals(false, options.requiresNetwork);
        assertEquals(false, options.requiresCharging);
    }
}
