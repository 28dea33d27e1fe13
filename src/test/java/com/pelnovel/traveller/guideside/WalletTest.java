/*
 * Follows a guide's wallet from a balance of 800 through binding a withdrawal account, a 300
 * withdrawal, the history and the new balance, and a refused overdraw. Withdrawals only start on
 * the 1st and 15th of the month. On other days the test builds the deposit intent itself from the
 * account that the add screen handed back. The withdraw and row helpers fill the deposit form and
 * read a history row.
 */
package com.pelnovel.traveller.guideside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.guide.ui.GuideDepositActivity;
import com.pelnovel.traveller.guide.ui.UserWalletMainActivity;
import com.pelnovel.traveller.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends GuideSideBase {

    @Test
    public void aGuideAddsAnAccountAndWithdrawsPartOfTheBalance() throws Exception {
        signIn("13900000006", "guide123");
        Activity wallet = open(UserWalletMainActivity.class);
        // With no account bound, the wallet offers "Add account" and shows the server's balance of
        // 800.0.
        assertEquals("800.0|Add account", shown(wallet, R.id.user_wallet_balance) + "|" + text(wallet, R.id.user_wallet_deposit_combine_text));
        click(wallet, R.id.user_wallet_deposit);
        // Withdrawing before an account is bound is refused with a toast.
        assertEquals("请先绑定提现账号", ShadowToast.getTextOfLatestToast());
        click(wallet, R.id.user_wallet_policy);
        Activity web = open(next(wallet));
        // The policy link loads the guarantee web page.
        assertEquals(ApiUrls.webviewGaranteeAltUrl, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        click(wallet, R.id.user_wallet_deposit_combine);
        Intent addIntent = next(wallet);
        Activity add = open(addIntent);
        type(add, R.id.user_wallet_password, "pay123");
        type(add, R.id.user_wallet_password_check, "pay123");
        type(add, R.id.user_wallet_realname, "Li Na");
        type(add, R.id.user_wallet_account, "lina@alipay.example");
        ((RadioButton) add.findViewById(R.id.user_wallet_ali)).setChecked(true);
        click(add, R.id.simple_actionbar_submit);
        handBack(wallet, addIntent, add);
        assertEquals("Li Na|lina@alipay.example|支付宝", text(wallet, R.id.user_wallet_acount_realname) + "|"
                + text(wallet, R.id.user_wallet_acount_info) + "|" + text(wallet, R.id.user_wallet_acount_platform));

        click(wallet, R.id.user_wallet_deposit);
        // The device calendar decides which branch runs, so the test covers both payout days and
        // other days.
        int day = Calendar.getInstance().get(Calendar.DATE);
        Intent depositIntent = shadowOf(wallet).getNextStartedActivity();
        // On other days no activity is started and a toast is shown, so the intent is rebuilt from
        // the bound account in the add screen's result.
        if (day != 1 && day != 15) {
            assertEquals("每月1号和15号才能提现,尽请谅解", ShadowToast.getTextOfLatestToast());
            depositIntent = new Intent(wallet, GuideDepositActivity.class).putExtra("account",
                    shadowOf(add).getResultIntent().getSerializableExtra("depositAccount"));
        }
        final Activity deposit = open(depositIntent);
        withdraw(deposit, "300");
        // A successful withdrawal finishes the deposit screen and starts the history screen.
        waitFinished(deposit);
        Activity history = open(next(deposit));
        final ListView list = (ListView) history.findViewById(R.id.user_deposit_list);
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        // Newest first: the pending 300 withdrawal, then the 800 income.
        assertEquals("提现(处理中) 300.0|收入 800.0", row(list, 0) + "|" + row(list, 1));
        Activity again = open(UserWalletMainActivity.class);
        // The balance drops to 800 minus 300, which is 500.
        assertEquals("500.0", shown(again, R.id.user_wallet_balance));

        // Reuses the deposit intent, and 600 exceeds the 500 balance, so a toast is expected and
        // the screen stays open.
        Activity tooMuch = open(depositIntent);
        withdraw(tooMuch, "600");
        waitFor(new Condition() {
            public boolean holds() {
                return "The amount is more than your balance of 500.0".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(tooMuch.isFinishing());
    }

    /**
     * Builds row i afresh from the adapter and joins its type and value texts with a space.
     */
    static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.user_deposit_item_type)).getText() + " "
                + ((TextView) v.findViewById(R.id.user_deposit_item_value)).getText();
    }

    /**
     * Both password fields must hold "pay123", the password set when binding the account.
     */
    static void withdraw(Activity deposit, String amount) {
        type(deposit, R.id.user_deposit_add_amount, amount);
        type(deposit, R.id.user_deposit_password, "pay123");
        type(deposit, R.id.user_deposit_password_check, "pay123");
        click(deposit, R.id.simple_actionbar_submit);
    }
}
