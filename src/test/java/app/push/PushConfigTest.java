package app.push;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.SdkState;
import app.log.LogLevel;
import app.notify.DataException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushConfigTest {

    @Test
    public void manifestWithoutMetaDataKeepsTheLevelAndHasNoToken() {
        SdkState.reset();
        PushConfig config = PushConfig.getInstance(RuntimeEnvironment.getApplication());
        // A manifest without meta-data leaves the level that was already set.
        LogLevel last = PushConfig.logLevel;
        assertSame(last, config.getLogLevel());
        // With no sender id in the manifest, storing it throws DataException.
        assertThrows(DataException.class, PushConfig::storeSenderId);
    }
}
