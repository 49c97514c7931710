/*
 * Robolectric tests of the application's location handling. Setting the "baidu.location.address"
 * system property and starting mLocationClient makes the app keep that address as its position.
 * When a member id is stored in preferences, the app also uploads the address to that member.
 */
package com.torvidex;

import com.torvidex.stub.Backend;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing the address here keeps it from reaching
        // later tests.
        System.clearProperty("baidu.location.address");
    }

    @Test
    public void uploadsTheLocatedPositionOfTheSignedInMember() {
        Backend backend = TestBackend.backend();
        Member member = backend.addMember(TestBackend.newMobile(), "secret");
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The stored member_id is what ties the upload to this member.
        PreferencesHelper.putString(app, "member_id", member.id);
        // long enough that the encrypted request spans several RSA blocks
        final String address = "广东省深圳市南山区科技园南区高新南一道某某大厦十八层一八零八室靠近地铁站A出口对面的那栋楼";
        System.setProperty("baidu.location.address", address);

        app.mLocationClient.start();
        // The upload is asynchronous, so the test polls until the backend has set the member's
        // position.
        TestBackend.await(() -> address.equals(member.position));
        assertEquals(address, app.getPosition());
    }

    @Test
    public void keepsNoPositionWhenTheDeviceHasNone() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        System.setProperty("baidu.location.address", "广东省深圳市");
        // A position is set first, so the null later shows that it was dropped rather than never
        // set.
        app.mLocationClient.start();
        TestBackend.await(() -> "广东省深圳市".equals(app.getPosition()));

        // the device loses its position: the app drops the one it had and warns
        System.clearProperty("baidu.location.address");
        app.mLocationClient.start();
        TestBackend.await(() -> app.getPosition() == null);
        assertEquals("你未开启定位权限", ShadowToast.getTextOfLatestToast());
    }
}
