/*
 * Tests the app's chat features against the IM SDK and the test server: the chat button on a
 * guide's page, the unread badge and conversation list on MainActivity's chat tab, and the head
 * icon inside a chat page. Most tests start by logging in, and the signed-out ones check for a
 * LoginActivity hand-off or an empty chat tab. Messages are injected through the IM core's receive
 * call, and the UI updates asynchronously, so the tests poll with waitFor rather than asserting at
 * once. A guide's IM id is the phone number the server holds for it, so the guide 2 id asserted
 * here is the same one the head tap resolves back to guideId 2.
 */
package com.pelnovel.traveller.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ServerTest;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideOrderStepWarnActivity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.fragment.HomeConversationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.im.ChattingActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

    /**
     * Waits until the guide's name view has text, which shows the page's fetch has come back, so
     * later clicks act on a loaded page.
     */
    static Activity guidePage() throws Exception {
        final Activity page = open(GuideContentAcvitity.class, new Intent().putExtra("guideId", 2L));
        waitFor(new Condition() {
            public boolean holds() {
                return ((TextView) page.findViewById(R.id.guide_content_name)).getText().length() > 0;
            }
        });
        return page;
    }

    @Test
    public void theChatButtonOpensAChatWithTheGuideWhenSignedIn() throws Exception {
        login("13800000001", "traveller1", null);
        Activity page = guidePage();
        click(page, R.id.go_talk);
        // The chat page must get the guide's IM id as its user extra, not the numeric guide id.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13900000002", chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
    }

    @Test
    public void theChatButtonAsksToLogInWhenSignedOut() throws Exception {
        Activity page = guidePage();
        click(page, R.id.go_talk);
        // With no login the same button is expected to start LoginActivity instead of a chat.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreadMessageShowsItsCountOnMainActivity() throws Exception {
        login("13800000001", "traveller1", null);
        final MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_conversation);
        // Index 1 of the fragment list holds the chat tab's fragment; checking it confirms the tab
        // switch happened before the message arrives.
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof HomeConversationFragment);

        // Delivers one text message from guide 2's IM id as if it came from the network.
        YWAPI.getIMKitInstance().getIMCore().receive("13900000002", YWMessageChannel.createTextMessage("Hello"));
        final TextView badge = (TextView) main.findViewById(R.id.main_tab_badge);
        waitFor(new Condition() {
            public boolean holds() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // Compared with the SDK's total unread count rather than a fixed "1", since other
        // conversations may also hold unread messages.
        assertEquals(String.valueOf(YWAPI.getIMKitInstance().getConversationService().getAllUnreadCount()),
                badge.getText().toString());
    }

    @Test
    public void aGuidesMessageIsListedInTheChatTabAndItsChatPageOrdersTheGuide() throws Exception {
        login("13800000001", "traveller1", null);
        final MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_conversation);
        // This receive overload also carries the sender's display name, which the list row and
        // chat title are expected to show.
        YWAPI.getIMKitInstance().getIMCore().receive("13900000003", "Sato Yuki", YWMessageChannel.createTextMessage("See you at the temple"));
        final TextView badge = (TextView) main.findViewById(R.id.main_tab_badge);
        final View[] row = new View[1];
        waitFor(new Condition() {
            public boolean holds() {
                // Rows are tagged with the sender's IM id; the lookup is repeated on each poll
                // because the row may only appear after the list refreshes.
                row[0] = main.findViewById(android.R.id.list).findViewWithTag("13900000003");
                return row[0] != null && badge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Sato Yuki", text(row[0], android.R.id.text1));
        assertEquals("See you at the temple", text(row[0], android.R.id.text2));
        // The row's summary is that conversation's own unread count, 1 after one message.
        assertEquals("1", text(row[0], android.R.id.summary));
        // The badge total is saved so the later wait can check that it drops by exactly one when
        // this chat is opened.
        final int unread = Integer.parseInt(badge.getText().toString());

        row[0].performClick();
        Activity chat = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Sato Yuki", text(chat, R.id.abc_title));
        // The title's text colour must not equal the action bar's background colour.
        assertNotEquals(((ColorDrawable) chat.findViewById(R.id.simple_actionbar).getBackground()).getColor(),
                ((TextView) chat.findViewById(R.id.abc_title)).getCurrentTextColor());
        // Opening the chat marks its one message read, so a badge of 3, for example, must fall to
        // 2.
        waitFor(new Condition() {
            public boolean holds() {
                return badge.getText().toString().equals(String.valueOf(unread - 1));
            }
        });

        click(chat, R.id.simple_actionbar_submit);
        // The action bar's submit button is expected to start the order flow with the chatted
        // guide as a Serializable Guide extra.
        Intent order = next(chat);
        assertEquals(GuideOrderStepWarnActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Sato Yuki", ((Guide) order.getSerializableExtra("guide")).getFullName());
    }

    @Test
    public void signedOutTheChatTabListsNoChatsUntilSignedIn() throws Exception {
        final MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_conversation);
        // Idles the looper so pending set-up has run before asserting that no list exists while
        // signed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(android.R.id.list));

        login("13800000001", "traveller1", null);
        // Leaving the chat tab and coming back after login is when the list is expected to appear.
        click(main, R.id.main_tab_home);
        click(main, R.id.main_tab_conversation);
        waitFor(new Condition() {
            public boolean holds() {
                return main.findViewById(android.R.id.list) != null;
            }
        });
    }

    static void tapHead(String imId) {
        // The result of the tap is not returned; callers read it from the application's started
        // activities.
        Activity chat = open(ChattingActivity.class, new Intent().putExtra(ChattingActivity.EXTRA_USER_ID, imId));
        click(chat, android.R.id.icon);
    }

    @Test
    public void tappingTheGuidesHeadInAChatOpensTheGuidesPage() throws Exception {
        login("13800000001", "traveller1", null);
        tapHead("13900000002");
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                if (next[0] == null) {
                    // getNextStartedActivity consumes the intent, so the first non-null one is
                    // kept rather than fetched again on the next poll.
                    next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        assertEquals(GuideContentAcvitity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2L, next[0].getLongExtra("guideId", 0));
    }

    @Test
    public void tappingTheHeadOfAnUnverifiedGuideOrATravellerOpensNoPage() throws Exception {
        login("13800000001", "traveller1", null);
        // One tap on a guide-style IM id and one on the signed-in traveller's own id.
        tapHead("13900000007");
        tapHead("13800000001");
        waitFor(new Condition() {
            public boolean holds() {
                return "No such guide".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The toast wait only shows that a lookup finished; this asserts neither tap started any
        // activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
