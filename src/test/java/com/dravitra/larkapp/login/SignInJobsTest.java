package com.dravitra.larkapp.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Test
    public void signInByEmailReachesMain() {
        Activity main = TestSession.signIn();
        assertTrue(main instanceof MainActivity);
    }
}
