package com.torvidex;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.torvidex.activity.LoginActivity;
import com.torvidex.fragment.LoginFragment;
import com.torvidex.stub.Backend;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Backend backend;
    private LoginActivity activity;

    @Before
    public void setUp() {
        backend = TestBackend.get();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void requestCode(View page, final String mobile) {
        final int before = backend.issuedCodes().size();
        type(page, R.id.et_phone, mobile);
        page.findViewById(R.id.btn_get_validate_code).performClick();
        TestBackend.await(() -> backend.issuedCodes().size() > before);
    }

    @Test
    public void signsInWithSmsCode() {
        Member member = backend.addMember("13800000001", "secret1");
        View login = page(LoginFragment.class);
        requestCode(login, member.mobile);
        type(login, R.id.et_validate_code, backend.lastCode(member.mobile));
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.await(() -> activity.isFinishing());
        assertEquals(LoginFragment.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
        assertEquals(member.id, PreferencesHelper.getString(activity, "member_id"));
    }
}
