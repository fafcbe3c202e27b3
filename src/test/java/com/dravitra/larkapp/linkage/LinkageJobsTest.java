package com.dravitra.larkapp.linkage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.standin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Zigbee gateway linkages, reached from the gateway status screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class LinkageJobsTest {

    @Test
    public void explore() throws Exception {
        Activity main = signIn();
        System.out.println("EXPLORE " + main.getClass().getName() + " " + AppHost.visibleTexts(main));
        AppHost.screenshot(main, new File("target/lk_home.png"));
    }

    private static Activity signIn() {
        Activity guide = AppHost.launch();
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> c : java.util.Arrays.asList(com.peltebex.larksdkcommon.HeartBeatService.class, com.peltebex.larksdkcommon.NotifyTaskService.class)) {
            android.app.Service svc = org.robolectric.Robolectric.buildService(c).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new android.content.ComponentName(app, c), svc.onBind(new Intent(app, c)));
        }
        com.blankj.utilcode.util.SPUtils.getInstance().put("SP_REGION_TYPE", 3, true);
        new com.dravitra.larkapp.refactor.LarkCoreAndLarkCommonLoader().applyServerLocation();
        Activity signIn = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        ((EditText) signIn.findViewById(R.id.userNameEditText)).setText("demo@example.com");
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText("demo1234");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        Activity main = AppHost.follow(signIn, 15000);
        assertTrue(main instanceof MainActivity);
        return main;
    }
}
