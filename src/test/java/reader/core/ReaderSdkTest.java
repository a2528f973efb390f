package reader.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the app's start installs the reader SDK, whose init starts every collaborator, the config loader too. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSdkTest {

    @Test
    public void theStartInstallsTheDefaultSdk() {
        assertTrue(ReaderSdk.isInitialized());
        ReaderSdk sdk = ReaderSdk.getInstance();
        assertTrue(sdk instanceof DefaultReaderSdk);
        assertSame(RuntimeEnvironment.getApplication(), sdk.getConfigLoader().context);
        assertSame(RuntimeEnvironment.getApplication(), sdk.getContext());
    }
}
