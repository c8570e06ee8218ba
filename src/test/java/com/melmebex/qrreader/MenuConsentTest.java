/*
 * Tests the scanner's consent dialog and menu, the more-apps hand-off, camera denial, the cookie
 * hint and the startup of the other screens. Each test starts in the New York zone, where no
 * consent is asked. setZone moves to a European zone, where the Cookies dialog shows first. The
 * answer is read from the localPreferences keys isFirstRun and restricted, and from the last
 * request of the AdView that ends the scanner's root. That request's AdMob extras carry npa=1
 * after a decline.
 */
package com.melmebex.qrreader;

import static com.melmebex.qrreader.Screens.dialog;
import static com.melmebex.qrreader.Screens.idle;
import static com.melmebex.qrreader.Screens.pick;
import static com.melmebex.qrreader.Screens.started;
import static com.melmebex.qrreader.Screens.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Jobs 2, 7, 8 and 9: consent, the main menu, more apps and the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuConsentTest {

    @Rule
    public TestRule zone = Screens.zone("America/New_York");

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void setZone(String id) {
        // Changes the process default zone, which the next showCookieHint call picks up.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
    }

    @Test
    public void menuItemsOpenTheirScreensWhereNoConsentApplies() {
        NewMainActivity scanner = start();
        assertNull(dialog());
        AdRequest plain = ad(scanner).getLastRequest();
        // No AdMob extras bundle means an ordinary, personalised ad request.
        assertNull(plain.getNetworkExtrasBundle(AdMobAdapter.class));

        menu(scanner);
        assertArrayEquals(new CharSequence[]{"More apps", "Generate QR code", "Scan from gallery", "Share this app", "Cancel"},
                shadowOf(dialog()).getItems());
        pick(0);
        assertEquals(MoreApps.class.getName(), started(scanner).getComponent().getClassName());
        menu(scanner);
        pick(1);
        assertEquals(GenerateActivity.class.getName(), started(scanner).getComponent().getClassName());
        menu(scanner);
        pick(2);
        // Scan from gallery first asks for storage permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
        // The intent started before share is read off here, so the next read is the share intent.
        started(scanner);
        menu(scanner);
        pick(3);
        Intent share = started(scanner);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("QR Reader"));
        menu(scanner);
        pick(4);
        // Cancel starts nothing.
        assertNull(started(scanner));
    }

    @Test
    public void acceptStoresTheChoiceLoadsPersonalisedAdsAndResetAsksAgain() {
        setZone("Europe/Madrid");
        NewMainActivity scanner = start();
        // Madrid sets continente to 2 and opens the consent dialog, and no ad is requested until
        // it is answered.
        assertEquals(2, scanner.continente);
        assertEquals("Cookies", title());
        assertNull(ad(scanner).getLastRequest());
        // Accept sets isFirstRun and restricted to false and loads an ad without extras.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(prefs().getBoolean("isFirstRun", true));
        assertFalse(prefs().getBoolean("restricted", true));
        assertNull(ad(scanner).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        NewMainActivity again = start();
        // On the next start isFirstRun is false, so the latest dialog is the earlier one, no
        // longer showing.
        assertFalse(dialog().isShowing());
        assertNull(ad(again).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        menu(again);
        // In the consent region, item 4 is Reset Ads Config instead of Cancel. It sets isFirstRun
        // back to true and shows the Cookies dialog again.
        assertEquals("Reset Ads Config", shadowOf(dialog()).getItems()[4]);
        pick(4);
        assertTrue(prefs().getBoolean("isFirstRun", false));
        assertEquals("Cookies", title());
    }

    @Test
    public void declineStoresTheChoiceAndLoadsNonPersonalisedAds() {
        setZone("Europe/Madrid");
        NewMainActivity scanner = start();
        // Decline is offered in the consent region. Choosing it stores restricted as true, and
        // later ad requests carry npa set to "1".
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(prefs().getBoolean("restricted", false));
        assertFalse(prefs().getBoolean("isFirstRun", true));
        assertEquals("1", ad(scanner).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        NewMainActivity again = start();
        assertEquals("1", ad(again).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void historyScreenAsksForConsentWithAccept() {
        setZone("Europe/Madrid");
        // The history screen asks too, with accept on its neutral button.
        Robolectric.buildActivity(HistoryActivity.class).setup();
        assertEquals("Cookies", title());
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(prefs().getBoolean("isFirstRun", true));
    }

    @Test
    public void cameraDenialShowsADialogWhoseOkFinishes() {
        NewMainActivity scanner = start();
        // Request code 2 is the camera request. A grant shows nothing, while a denial shows a
        // message whose OK finishes the scanner.
        scanner.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(dialog());

        scanner.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Don't have Camera permisson", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void moreAppsHandsOnToTheStoreAndCloses() {
        MoreApps more = Robolectric.buildActivity(MoreApps.class).setup().get();
        Intent store = started(more);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(more.isFinishing());

        // With activity checking on, an intent no app resolves throws ActivityNotFoundException,
        // so MoreApps shows its failure toast and still finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more = Robolectric.buildActivity(MoreApps.class).setup().get();
        assertEquals("Could not open this action", ShadowToast.getTextOfLatestToast());
        assertTrue(more.isFinishing());
    }

    @Test
    public void cookieHintFollowsTheSimTheNetworkAndTheTimeZone() {
        NewMainActivity screen = start();
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // No SIM or network country in New York gives false and 0. SIM es gives true and 2. SIM us
        // with network fr is true, until a CDMA phone type stops the network country counting.
        // Lisbon gives true and 2, and UTC gives true with continente 0.
        assertFalse(screen.showCookieHint());
        assertEquals(0, screen.continente);

        shadowOf(phone).setSimCountryIso("es");
        assertTrue(screen.showCookieHint());
        assertEquals(2, screen.continente);

        shadowOf(phone).setSimCountryIso("us");
        shadowOf(phone).setNetworkCountryIso("fr");
        assertTrue(screen.showCookieHint());
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertFalse(screen.showCookieHint());

        setZone("Europe/Lisbon");
        assertTrue(screen.showCookieHint());
        assertEquals(2, screen.continente);
        setZone("UTC");
        assertTrue(screen.showCookieHint());
        assertEquals(0, screen.continente);
    }

    @Test
    public void otherScreensStartAndPlaceNamedDrawables() {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // ContentActivity paints its root red, and MainActivity still builds its own root.
        assertEquals(Color.RED, ((ColorDrawable) content.master.getBackground()).getColor());
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().master);

        ImageView image = new ImageView(content);
        // renderViewS adds the view to the given layout with the given rule, and finds the
        // drawable from history.png by name.
        content.renderViewS(content.master, image, "history.png", 1, 2, 30, 40, RelativeLayout.ALIGN_PARENT_BOTTOM);
        assertEquals(content.master, image.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(R.drawable.history, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    private static NewMainActivity start() {
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    private static AdView ad(NewMainActivity scanner) {
        ViewGroup master = scanner.findViewById(R.id.master_new_servei);
        // The ad banner is the root's last child.
        return (AdView) master.getChildAt(master.getChildCount() - 1);
    }

    private static void menu(NewMainActivity scanner) {
        ViewGroup master = scanner.findViewById(R.id.master_new_servei);
        ((ViewGroup) master.getChildAt(1)).getChildAt(3).performClick();
        assertEquals("Menu", title());
    }
}
