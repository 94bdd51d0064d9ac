/*
 * Runs MainActivity under Robolectric and checks each route out of the main screen. The routes are
 * the rate prompt and rate button, the settings popup, the privacy link, and the photo picker with
 * its storage-permission flow. They also include the camera and gallery results that open the
 * editor, the My Work button, and the exit dialog with its rotating ad banner. Before each test,
 * the library singletons are cleared by reflection, the ad service's static lists are emptied, and
 * a fake media provider is registered under the MediaStore authority.
 */
package lotus.studio.dslrphotoeditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.appads.api.AdServiceClient;
import com.appads.model.AdApp;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import hotchemi.android.rate.AppRate;
import lotus.studio.util.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The store address the rate flows are expected to open first.
     */
    private static final String MARKET = "market://details?id=lotus.studio.dslrphotoeditor";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletonsAndAds() throws Exception {
        // AppRate and Picasso each hold a static field named singleton, which would otherwise
        // carry state such as AppRate's launch count from one test into the next. Setting it to
        // null makes each test start fresh.
        for (Class<?> owner : new Class<?>[]{AppRate.class, Picasso.class}) {
            Field singleton = owner.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        // exitAds feeds the exit dialog and the banner, and clicks collects the recorded ad taps
        // that the assertions read.
        AdServiceClient.exitAds.clear();
        AdServiceClient.clicks.clear();
    }

    @Before
    public void startTheMediaProvider() {
        // Registering under MediaStore.AUTHORITY sends the activity's media queries and calls to
        // PhotoProvider.
        Robolectric.setupContentProvider(PhotoProvider.class, MediaStore.AUTHORITY);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // Each call removes and returns the most recently started intent, so repeated calls go
        // from newest to oldest and return null once none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's fake clock by millis and runs everything now due, which is
        // how the banner's timed ticks are driven. idleFor(0) runs only what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog openPicker(MainActivity activity) {
        activity.findViewById(R.id.btn_photo_frame).performClick();
        // Takes the picker as the latest dialog, so the click must show it straight away.
        return ShadowDialog.getLatestDialog();
    }

    private MainActivity pickWithPermission(int button) {
        // Granting before start lets the pick buttons go straight to the camera or gallery intent.
        shadowOf(app).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        MainActivity activity = start();
        openPicker(activity).findViewById(button).performClick();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        // Showing the snackbar is posted to the main looper, so that work is run before its text
        // view is looked up in the decor view.
        idleFor(0);
        return text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    private static void addExitAds(int count) {
        for (int i = 0; i < count; i++)
            AdServiceClient.exitAds.add(new AdApp("id" + i, "App " + i, "Description " + i, "icon" + i, "banner" + i, "com.example.app" + i));
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size at quality 90; only its dimensions matter to the
            // tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void mainScreenOpensWithItsButtonsAndUnderlinedPrivacyText() {
        MainActivity activity = start();
        for (int id : new int[]{R.id.btn_photo_frame, R.id.btn_my_work, R.id.btn_setting, R.id.btn_rate})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        Spanned privacy = (Spanned) ((TextView) activity.findViewById(R.id.txt_pricy_policy)).getText();
        UnderlineSpan[] spans = privacy.getSpans(0, privacy.length(), UnderlineSpan.class);
        assertEquals(1, spans.length);
        assertTrue(privacy.length() > 0);
        // The single underline must reach the last character; where it starts is not checked.
        assertEquals(privacy.length(), privacy.getSpanEnd(spans[0]));
        // With no exit ads the banner stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_ads).getVisibility());
    }

    @Test
    public void ratePromptShowsOnTheSecondStartAndItsPositiveButtonOpensTheMarket() {
        start();
        // The first start shows no prompt and the second does, so the launch count reset in setup
        // drives it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The newest first: the app's listener runs after android-rate has opened the store page itself.
        assertEquals(MARKET, nextStarted().getDataString());
        // The older intent, started by the library, only has to end with the same details path.
        assertTrue(nextStarted().getDataString().endsWith("details?id=lotus.studio.dslrphotoeditor"));
    }

    @Test
    public void rateButtonOpensTheMarketOrElseTheWebStore() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_rate).performClick();
        // Activity checks are off by default, so the market intent starts as it is.
        assertEquals(MARKET, nextStarted().getDataString());

        String web = "http://play.google.com/store/apps/details?id=lotus.studio.dslrphotoeditor";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address gets a resolving activity. Once checkActivities is on, starting the
        // market Uri fails and the button must fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void settingsMenuSharesTheStoreLinkAndShowsTheVersion() {
        start().findViewById(R.id.btn_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly rather than by tapping items in the popup.
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.share));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser that wraps a plain-text ACTION_SEND carrying the web
        // store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://play.google.com/store/apps/details?id=lotus.studio.dslrphotoeditor", send.getStringExtra(Intent.EXTRA_TEXT));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.about_us));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("V 1.0", text(about.getWindow().getDecorView(), R.id.txt_version));
        // The dialog's OK text dismisses it.
        about.findViewById(R.id.txt_dialog_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        start().findViewById(R.id.txt_pricy_policy).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://privacy-policy.example", page.getDataString());
    }

    @Test
    public void photoFrameOnlineShowsTheInterstitialThenThePicker() {
        MainActivity activity = start();
        Dialog picker = openPicker(activity);
        assertTrue(picker.isShowing());
        // isShown needs the view and every ancestor to be visible, so both pick buttons must be on
        // screen inside the shown dialog.
        assertTrue(picker.findViewById(R.id.btn_camera).isShown());
        assertTrue(picker.findViewById(R.id.btn_gallery).isShown());
        // Closing the interstitial loads the next one.
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void photoFrameOfflineHidesTheNativeAdAndOpensThePickerAtOnce() {
        // The online network info is kept so it can be restored partway through the test.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network means no connection, so the activity starts offline.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // An offline start makes no interstitial, so opening the picker must not depend on one.
        assertNull(activity.interstitialAd);
        Dialog offline = openPicker(activity);
        assertTrue(offline.isShowing());
        // Back online with no interstitial made, the picker still opens.
        shadowOf(network).setActiveNetworkInfo(online);
        Dialog picker = openPicker(activity);
        // The second tap shows a new dialog object.
        assertTrue(picker != offline && picker.isShowing());
    }

    @Test
    public void withoutStoragePermissionTheRationaleSnackbarAsksForIt() {
        // With the rationale flag set for READ_EXTERNAL_STORAGE, the first tap shows the rationale
        // snackbar instead of asking at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        MainActivity activity = start();
        openPicker(activity).findViewById(R.id.btn_camera).performClick();
        assertEquals(app.getString(R.string.permission_contacts_rationale), snackbar(activity));
        // Nothing is requested until the snackbar's action is tapped.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both storage permissions are asked for together under request code 3.
        assertEquals(3, request.requestCode);
        assertArrayEquals(AppConstants.STORAGE_PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void grantedStoragePermissionOpensTheCamera() {
        MainActivity activity = start();
        openPicker(activity).findViewById(R.id.btn_camera).performClick();
        // Without the rationale flag, the camera tap asks at once.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The system's reply is simulated by calling the callback directly with both permissions
        // granted.
        activity.onRequestPermissionsResult(3, AppConstants.STORAGE_PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permision_available_contacts), snackbar(activity));
        // android.media.action.IMAGE_CAPTURE is the value of MediaStore.ACTION_IMAGE_CAPTURE.
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void deniedStoragePermissionSaysSoAndOpensNothing() {
        MainActivity activity = start();
        openPicker(activity).findViewById(R.id.btn_gallery).performClick();
        // A single denial among the results must count as not granted.
        activity.onRequestPermissionsResult(3, AppConstants.STORAGE_PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permissions_not_granted), snackbar(activity));
        // Only the permission request itself was started.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The queue is then empty, so no gallery intent was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoOpensTheEditorFittedToTheScreen() throws IOException {
        MainActivity activity = pickWithPermission(R.id.btn_camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is told through the output extra to write temp.jpg at the root of external
        // storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals(Uri.fromFile(photo), capture.intent.getParcelableExtra("output"));

        // The capture intent also sits in the plain started list. Popping it here leaves that list
        // empty for the null check below.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
        // A cancelled result starts nothing and leaves sourceBitmap unset.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted());
        assertNull(((DSLRPhotoEditor) app).sourceBitmap);

        // A 1600 x 1200 landscape photo is fitted to the screen width and its height follows the
        // ratio. With a width of 1080, that gives 1200 * 1080 / 1600 = 810.
        writeJpeg(photo, 1600, 1200);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(EditingActivity.class.getName(), nextStarted().getComponent().getClassName());
        Bitmap source = ((DSLRPhotoEditor) app).sourceBitmap;
        assertEquals(activity.screenWidth, source.getWidth());
        assertEquals(1200 * activity.screenWidth / 1600, source.getHeight());
    }

    // Android's media provider: a gallery Uri answers with the path of the picture in its _data
    // column, and a scan of the camera's file answers with the file's own Uri.
    public static class PhotoProvider extends ContentProvider {
        /**
         * The path returned for every query; the gallery test sets it before the result arrives.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row with one _data column, whatever the Uri, projection or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is not checked, so any call is answered, with arg taken as a file
            // path.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives no Uri, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPickOpensTheEditorWithThePicture() throws IOException {
        MainActivity activity = pickWithPermission(R.id.btn_gallery);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps an ACTION_PICK for any image type.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(app.getCacheDir(), "picked.jpg");
        // The provider will answer with this cache path, where no file exists yet.
        PhotoProvider.path = photo.getPath();
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // A picture whose file is missing opens nothing.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertNull(((DSLRPhotoEditor) app).sourceBitmap);
        // A 100 x 235 picture is narrower for its height than the screen, so it is scaled to fill
        // the screen height.
        writeJpeg(photo, 100, 235);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertEquals(EditingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(activity.screenHeight, ((DSLRPhotoEditor) app).sourceBitmap.getHeight());
    }

    @Test
    public void scaleToScreenFitsEachShapeOfPicture() {
        MainActivity activity = start();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        int w = screen.x, h = screen.y;
        // Twice the screen's width at its height, so it is fitted to width w and its height halves
        // to h / 2.
        Bitmap wide = activity.scaleToScreen(Bitmap.createBitmap(w * 2, h, Bitmap.Config.ARGB_8888));
        assertEquals(w, wide.getWidth());
        assertEquals(h / 2, wide.getHeight());
        // Half the width and twice the height, so it is fitted to height h and its width shrinks
        // fourfold to w / 4.
        Bitmap tall = activity.scaleToScreen(Bitmap.createBitmap(w / 2, h * 2, Bitmap.Config.ARGB_8888));
        assertEquals(h, tall.getHeight());
        assertEquals(w / 4, tall.getWidth());
        // A quarter of the width and half the height is enlarged until it reaches the screen
        // height.
        Bitmap smallPortrait = activity.scaleToScreen(Bitmap.createBitmap(w / 4, h / 2, Bitmap.Config.ARGB_8888));
        assertEquals(h, smallPortrait.getHeight());
        // A w / 2 x w / 4 picture is enlarged to width w, which doubles its height to w / 2.
        Bitmap smallLandscape = activity.scaleToScreen(Bitmap.createBitmap(w / 2, w / 4, Bitmap.Config.ARGB_8888));
        assertEquals(w, smallLandscape.getWidth());
        assertEquals(w / 2, smallLandscape.getHeight());
    }

    @Test
    public void myWorkOpensThroughTheInterstitial() {
        start().findViewById(R.id.btn_my_work).performClick();
        // However the interstitial is handled, My Work must be the next screen started.
        assertEquals(MyWorkActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOpensTheExitDialogWhereNoStaysAndOkFinishes() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // With no exit ads, the dialog's ad list is hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.ll_ad_list).getVisibility());
        // No dismisses the dialog and keeps the activity open.
        exit.findViewById(R.id.txt_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back press shows a fresh dialog, and its OK finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogListsTheExitAdsAndATapRecordsTheClickAndOpensItsPage() {
        addExitAds(2);
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_ad_list).getVisibility());
        GridView grid = exit.findViewById(R.id.lv_app);
        assertEquals(2, grid.getAdapter().getCount());
        // Asking the adapter directly binds ad 1 without laying out the grid.
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("App 1", text(item, R.id.txt_name));
        assertEquals("Description 1", text(item, R.id.txt_dec));
        item.findViewById(R.id.ll_app_item).performClick();
        // The recorded click holds the las_app_id string resource, the ad's id and the placement
        // name Exit.
        assertArrayEquals(new String[]{app.getString(R.string.las_app_id), "id1", "Exit"}, AdServiceClient.clicks.get(0));
        // After recording the click, the ad's package page opens in the market.
        assertEquals("market://details?id=com.example.app1", nextStarted().getDataString());
    }

    @Test
    public void exitAdBannerMovesToTheNextAdEachTickAndInstallActsOnTheAdOnShow() {
        addExitAds(3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_ads).getVisibility());
        // The start index is read from the activity, so the test does not depend on which ad comes
        // first.
        int shown = activity.currentIndex;
        for (int tick = 1; tick <= 5; tick++) {
            // Each 3 s of fake time moves the banner one ad on, wrapping modulo 3; from index 0 it
            // shows 1, 2, 0, 1, 2.
            idleFor(3000);
            shown = (shown + 1) % 3;
            assertEquals("App " + shown, text(activity.getWindow().getDecorView(), R.id.txt_name));
            assertEquals("Description " + shown, text(activity.getWindow().getDecorView(), R.id.txt_short_desc));
        }
        // From the fifth tick on the banner changes every 10 s.
        idleFor(3000);
        // 3 s after the fifth tick the same ad is still up. A further 7 s makes 10 s, and the next
        // ad shows.
        assertEquals("App " + shown, text(activity.getWindow().getDecorView(), R.id.txt_name));
        idleFor(7000);
        shown = (shown + 1) % 3;
        assertEquals("App " + shown, text(activity.getWindow().getDecorView(), R.id.txt_name));

        // Install acts on whichever ad is showing now: it records that ad's id and opens its
        // package page.
        activity.findViewById(R.id.img_install).performClick();
        assertEquals("id" + shown, AdServiceClient.clicks.get(0)[1]);
        assertEquals("market://details?id=com.example.app" + shown, nextStarted().getDataString());
        // The rotation ends with the activity.
        controller.destroy();
        // After destroy, the handler must no longer hold the rotation task.
        assertFalse(activity.handler.hasCallbacks(activity.rotateTask));
    }
}
