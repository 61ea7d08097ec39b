/*
 * Follows the change-password flow from the user centre. The phone check page shows an image
 * captcha in a WebView and sends an SMS code. The next page takes the old password and the new one
 * twice. Each page is reached by tapping in the current activity and passing that activity to
 * SideBarSession.next.
 */
package com.mimelin.sdk.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.test.LocalServer;
import com.mimelin.test.SideBarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MimeLinSliderModifyPwdVerifyPhoneFragmentTest {
    private SideBarSession session;

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Modify password: the phone check shows its image captcha and sends an SMS code to the bound
     * phone; with the code the new password page saves the password.
     */
    @Test
    public void phoneCheckedByCodeThenThePasswordIsChanged() throws Exception {
        session = new SideBarSession();
        MimeLinSlidebarActivity centre = session.open(SlidebarHomeFragment.KEY_ACCOUNT);
        centre.findViewById(R.id.user_center_modify_password_layout).performClick();
        MimeLinSlidebarActivity check = SideBarSession.next(centre);
        LocalServer.await(() -> shadowOf((android.webkit.WebView) check.findViewById(R.id.verify_phone_identify_img))
                .getLastLoadedUrl() != null);
        // Robolectric's WebView does not load pages, so the test opens the last loaded URL itself.
        // The \A delimiter reads the whole body as one token.
        String captcha = new Scanner(new URL(shadowOf((android.webkit.WebView) check.findViewById(
                R.id.verify_phone_identify_img)).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // (?s) lets .* span line breaks, so the match finds a paragraph of four hex characters
        // anywhere in the page.
        assertTrue(captcha, captcha.matches("(?s).*<p>[0-9A-F]{4}</p>.*"));

        // The typed captcha is a fixed AB12, not the value the page served.
        type(check, R.id.verify_phone_identify_img_edit_txt, "AB12");
        check.findViewById(R.id.game_bine_get_code_btn).performClick();
        LocalServer.await(() -> session.lastSmsCode() != null);
        // The code the session recorded for the SMS is typed back in.
        type(check, R.id.game_bind_input2_tf, session.lastSmsCode());
        check.findViewById(R.id.game_bind_ok_btn).performClick();
        // A right code finishes the check page, after it has started the password page.
        LocalServer.await(() -> check.isFinishing());

        MimeLinSlidebarActivity password = SideBarSession.next(check);
        type(password, R.id.game_reset_input1_tf, "oldpass1");
        // The new password goes into both fields so the two entries match.
        type(password, R.id.game_reset_input2_tf, "newpass12");
        type(password, R.id.game_reset_input3_tf, "newpass12");
        password.findViewById(R.id.game_reset_ok_btn).performClick();
        LocalServer.await(() -> password.isFinishing());
        // Success is judged by the latest toast matching the success string.
        assertEquals(password.getString(R.string.sliderbar_pwd_modify_successful), ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
