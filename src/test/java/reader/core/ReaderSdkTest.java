package reader.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: installing the default reader SDK starts every collaborator, the config loader too. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSdkTest {

    @Test
    public void installInitialisesTheDefaultSdk() {
        DefaultReaderSdk sdk = new DefaultReaderSdk();
        ReaderSdk.install(sdk, RuntimeEnvironment.getApplication());
        assertTrue(ReaderSdk.isInitialized());
        assertSame(sdk, ReaderSdk.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), sdk.getConfigLoader().context);
        assertNotNull(sdk.getLogger());
    }
}
