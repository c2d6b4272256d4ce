package biiz.baladstudio.android4dream;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void servers() {
        TestSupport.startServers();
    }

    @Test
    public void launchReachesMainMenuWithSeededUser() {
        TestSupport.setDeviceId("356938035643809");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Biiz App v1", ((TextView) splash.findViewById(R.id.bottom_text)).getText().toString());
        MainActivitySetting menu = TestSupport.next(MainActivitySetting.class);
        assertEquals("andi", ((TextView) menu.findViewById(R.id.txtUsername)).getText().toString());
    }
}
