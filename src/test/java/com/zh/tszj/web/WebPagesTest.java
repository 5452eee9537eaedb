package com.zh.tszj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.im.ui.ConversationActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.webview.PersonalHomepageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's web pages with their bridges, and the private chat they open (N16, N18, N19). */
public class WebPagesTest extends ServerTest {

    /** N19: the homepage's "contact" opens the chat with the target and title; logged out, the login. */
    @Test
    public void aHomepageOpensThePrivateChatOnlyWhenLoggedIn() {
        PersonalHomepageActivity home = homepage("2");
        home.gotoService("2", "竹林听雨");
        assertEquals(LoginMain.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        home.gotoService("2", "竹林听雨");
        ConversationActivity chat = (ConversationActivity) viewed(home);
        assertEquals("竹林听雨", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        chat.findViewById(R.id.img_back).performClick();
        assertTrue(chat.isFinishing());
    }

    private static PersonalHomepageActivity homepage(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("userId", userId);
        return Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
    }

    /** The screen that the manifest gives the view Intent the screen sent last, started with it. */
    private static Activity viewed(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
