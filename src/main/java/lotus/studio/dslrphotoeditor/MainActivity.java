/*
 * Home screen of a photo editor: its buttons lead to picking a photo by camera or gallery, to the
 * MyWork screen, to sharing, rating and an about box. Photo frame and MyWork clicks store their
 * choice in pendingAction, pass through showInterstitial and end in proceedAfterAd. The photo path
 * continues through showPhotoFrameDialog, the storage permission check, openImagePicker and
 * onActivityResult, which decodes and scales the image and puts it in the application's
 * sourceBitmap before EditingActivity starts. AdServiceClient callbacks fill adItems, which the
 * rotating exit banner, its Install button and the exit dialog's grid all read by index.
 */
package lotus.studio.dslrphotoeditor;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appads.api.AdServiceClient;
import com.appads.model.AdApp;
import com.appads.model.MoreApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import lotus.studio.util.AppConstants;
import lotus.studio.util.Utils;

/*The MainActivity is the start activity of the editor. Upon Start user has to choose from Editor, or MyWork Options*/
public class MainActivity extends FragmentActivity
        implements View.OnClickListener {
    /**
     * Holds the content URI returned by the gallery pick in onActivityResult.
     */
    Uri imageUri;
    TextView appName, shortDesc, installButton;
    ImageView iconImage, bannerImage;
    /**
     * Filled by onMoreAppsLoaded. Being static, it can be read through the class without an
     * instance, and it stays null until that callback runs.
     */
    public static ArrayList<MoreApp> moreApps = null;
    Dialog pickerDialog, aboutDialog, exitDialog;
    /**
     * Null until onExitAdsLoaded runs. rotateTask, updateExitAd, the Install button and AppAdapter
     * all read it through currentIndex or a grid position.
     */
    ArrayList<AdApp> adItems = null;
    /**
     * currentIndex is the position in adItems of the banner on show, slideDelay is the gap in
     * milliseconds between rotation ticks, and tickCount counts the ticks that found ads.
     */
    int currentIndex = 0, slideDelay = 3000, tickCount = 0;
    Random random = new Random();
    Handler handler = new Handler();
    AdServiceClient adLoader;
    /**
     * Set by the camera or gallery button before the permission check, so the choice survives the
     * asynchronous permission request and openImagePicker can still read it afterwards.
     */
    boolean useCamera;
    int screenWidth, screenHeight;
    InterstitialAd interstitialAd;
    RelativeLayout rootLayout;
    /**
     * 0 means open the photo picker dialog and 1 means open MyWork. It is set before the
     * interstitial so proceedAfterAd knows what to do once the ad closes.
     */
    int pendingAction = 0;
    TextView privacyText;

    //for sharing this app
    private void shareApp(String subject) {
        // Builds a plain-text share whose body is the store page of this app, made from the
        // package name at run time. The chooser lets the user pick the target app.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", "http://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "send"));
    }

    private void initAdLoader() {
        // The callbacks run when the loader reports its results. The load-state callback does
        // nothing.
        adLoader = new AdServiceClient(this, new AdServiceClient.Callback() {
            @Override
            public void onLoadStateChanged(boolean flag) {

            }

            @Override
            public void onExitAdsLoaded(String appId, ArrayList<AdApp> ads) {
                // The list is stored even when null or empty. The banner is then never shown and
                // the rotation never starts.
                adItems = ads;
                if (ads != null && ads.size() > 0) {
                    findViewById(R.id.rl_ads).setVisibility(View.VISIBLE);
                    // Picks a random starting slot. Nothing is drawn until the first tick, which
                    // advances before drawing. For example, with 4 ads and a random 3, the first
                    // banner shown is index 0, after slideDelay milliseconds.
                    currentIndex = random.nextInt(adItems.size());
                    handler.postDelayed(rotateTask, slideDelay);
                }
            }

            @Override
            public void onMoreAppsLoaded(String appId, ArrayList<MoreApp> apps, String message) {
                moreApps = apps;
            }
        });
        // Both requests use the same app id string, the same one that trackClick sends with each
        // click.
        adLoader.requestExitAds(getResources().getString(R.string.las_app_id));
        adLoader.requestMoreApps(getResources().getString(R.string.las_app_id));
    }

    private void showExitDialog() {
        // A new dialog is built on every back press, so its list reflects adItems as they are at
        // that moment.
        exitDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Like every window feature, it has to be requested before setContentView, or the
        // window throws.
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(R.layout.dialog_exit);
        // MATCH_PARENT for both width and height: the dialog's window covers all of
        // the screen.
        exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = exitDialog.getWindow();
        // OK dismisses the dialog and finishes the activity. No only dismisses it, so this is the
        // only path out through Back.
        TextView okButton = (TextView) window.findViewById(R.id.txt_ok);
        TextView noButton = (TextView) window.findViewById(R.id.txt_no);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
        noButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        GridView gridView = (GridView) window.findViewById(R.id.lv_app);
        // The app grid appears only when exit ads have arrived. Otherwise ll_ad_list keeps
        // whatever visibility the layout gives it.
        if (adItems != null && adItems.size() > 0) {
            window.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);
            // The adapter reads adItems directly, so it shows the same list the banner rotates
            // through.
            AppAdapter adapter = new AppAdapter(this);
            gridView.setAdapter(adapter);
        }
        exitDialog.show();
    }

    /**
     * This runnable always reposts itself, so once started it keeps ticking until onDestroy
     * removes it. The first five ticks use the 3000 ms delay. On the fifth tick, the delay switches
     * to 10000 ms. The check is an exact match, so the switch happens only once. Each tick moves to
     * the next ad, wrapping at the end, before it is shown, so Install acts on the ad on show.
     */
    final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (adItems.size() > 0) {
                tickCount++;
                if (tickCount == 5)
                    slideDelay = 10000;
                currentIndex = (currentIndex + 1) % adItems.size();
                updateExitAd();
            }
            handler.postDelayed(this, slideDelay);
        }
    };

    /**
     * Starts two asynchronous image loads, for the banner and the icon, and sets both texts at
     * once. For a moment the new name can sit beside the previous ad's images. A failed load
     * leaves the earlier bitmap in place.
     */
    private void updateExitAd() {
        // The banner image name from the current ad goes into the request URL as a query
        // parameter.
        String url = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adItems.get(currentIndex).getBanner() + "&Type=Exit";
        Picasso.with(this).load(url).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedfrom) {
                if (bitmap != null) {
                    // The bitmap is passed through Utils.resizeBitmap with 720 before it is shown.
                    // The icon below uses 1620 instead.
                    bitmap = Utils.resizeBitmap(bitmap, MainActivity.this, 720);
                    bannerImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        url = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adItems.get(currentIndex).getIcon() + "&Type=Exit";
        Picasso.with(this).load(url).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedfrom) {
                if (bitmap != null) {
                    bitmap = Utils.resizeBitmap(bitmap, MainActivity.this, 1620);
                    iconImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        // Texts come from the same currentIndex as the images, so all four views describe one ad.
        appName.setText(adItems.get(currentIndex).getName());
        shortDesc.setText(adItems.get(currentIndex).getShortDescription());
    }

    private void showRateDialog() {
        // Configures the AppRate library with no waiting days, a two-launch threshold, a reminder
        // interval of 2 and no Later button. monitor() records this launch, and the next call
        // shows the dialog only when AppRate's stored counters meet these settings.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(2)
                .setShowLaterButton(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                // Only the positive button opens the store. Every other value is
                                // ignored.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException _ex) {
                                // Reached when no app handles the store URI scheme, so the store
                                // page opens as a web page instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }

                    }
                }).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    //ADMOB Interstitial setup
    private void requestInterstitial() {
        // A fresh request is built each time. The method runs once at setup and again after every
        // close, so a new ad can be ready for the next action.
        AdRequest adRequest = (new AdRequest.Builder()).build();
        interstitialAd.loadAd(adRequest);

    }

    //show ad when user choose any action
    private void showInterstitial() {
        // If the interstitial is not shown, the chosen action runs at once. When it is shown, the
        // listener set in setupAds runs proceedAfterAd and loads the next one. It is null when the
        // activity started offline.
        if (interstitialAd != null && interstitialAd.isLoaded() && Utils.isNetworkAvailable(MainActivity.this))
            interstitialAd.show();
        else
            proceedAfterAd();
    }

    // loads the native ad and prepares the interstitial when online
    private void setupAds() {
        // Online at start: load the native banner and create the interstitial. Offline: hide the
        // banner and leave interstitialAd null, which showInterstitial checks for.
        if (Utils.isNetworkAvailable(MainActivity.this)) {
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            // Closing the ad both preloads the next one and continues with the action stored in
            // pendingAction. Without proceedAfterAd here, the user's choice would be lost after
            // every shown ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestInterstitial();
                    proceedAfterAd();
                }
            });
            requestInterstitial();
        } else
            ((NativeExpressAdView) findViewById(R.id.adView)).setVisibility(View.GONE);
    }

    private void proceedAfterAd() {
        // Any value other than 0 or 1 does nothing.
        if (pendingAction == 0)
            showPhotoFrameDialog();
        else if (pendingAction == 1) {
            Intent intent = new Intent(MainActivity.this, MyWorkActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Uses request code 3, which onRequestPermissionsResult matches to reopen the picker on
     * success.
     */
    private void requestStoragePermission() {
        // Do we need to explain why the storage permissions are requested?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When a rationale is due, nothing is requested until the user taps OK on the
            // indefinite snackbar.
            Snackbar.make(rootLayout, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    AppConstants.STORAGE_PERMISSIONS,
                                    3);
                        }
                    })
                    .show();
        } else {
            // Storage permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, AppConstants.STORAGE_PERMISSIONS,
                    3);
        }
    }

    /**
     * Needs pickerDialog already built. It is reached only from that dialog's buttons, or from the
     * permission result those buttons lead to.
     */
    private void openImagePicker() {
        if (pickerDialog.isShowing())
            pickerDialog.dismiss();
        if (!useCamera) {
            // Gallery pick uses request code 1, and the camera below uses 0. onActivityResult
            // tells them apart by these codes.
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
        } else {
            Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes to temp.jpg in the root of external storage, the same name
            // onActivityResult looks for afterwards.
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
            intent1.putExtra("output", uri);
            startActivityForResult(intent1, 0);
        }

    }

    //open image on editor screen
    private void openEditor() {
        Intent i = new Intent(MainActivity.this, EditingActivity.class);
        startActivity(i);
    }

    private void loadScreenSize() {
        // Reads the display size in pixels. scaleToScreen calls this on every use, so the current
        // orientation is used.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Fits the bitmap to the screen, keeping its ratio. On a 1080x1920 screen, a 4000x3000 photo
     * takes the first branch and becomes 1080x810. An 800x3000 photo takes the second and becomes
     * 512x1920. A 500x800 photo is enlarged by 1920/800 = 2.4 to 1200x1920, then the width clamp
     * makes it 1080x1728.
     */
    public Bitmap scaleToScreen(Bitmap actual) {
        loadScreenSize();

        int destH = 0, destW = 0;
        // Width wins when both sides are too large. The width is fitted and the height follows by
        // integer division.
        if (actual.getWidth() >= screenWidth) {
            destW = screenWidth;
            destH = actual.getHeight() * screenWidth / actual.getWidth();
        } else if (actual.getHeight() >= screenHeight) {
            destH = screenHeight;
            destW = actual.getWidth() * screenHeight / actual.getHeight();
        } else if (actual.getWidth() <= screenWidth) {
            float x;
            // For a small image, the factor is taken from the longer side, portrait against screen
            // height and landscape against screen width, so it is usually above 1.
            if (actual.getWidth() < actual.getHeight())
                x = (float) screenHeight / (float) actual.getHeight();
            else
                x = (float) screenWidth / (float) actual.getWidth();
            //x> 1
            destW = (int) (x * actual.getWidth());
            destH = (int) (x * actual.getHeight());
        } else if (actual.getHeight() <= screenHeight) {
            float x;
            if (actual.getWidth() < actual.getHeight())
                x = (float) screenHeight / (float) actual.getHeight();
            else
                x = (float) screenWidth / (float) actual.getWidth();
            destW = (int) (x * actual.getWidth());
            destH = (int) (x * actual.getHeight());
        }

        // A side that still overflows the screen is brought back inside it, keeping the ratio.
        if (destH > screenHeight) {
            // Integer division truncates, so the kept ratio can be off by one pixel.
            destW = destW * screenHeight / destH;
            destH = screenHeight;
        }
        if (destW > screenWidth) {
            destH = destH * screenWidth / destW;
            destW = screenWidth;
        }
        return Bitmap.createScaledBitmap(
                actual, destW, destH, true);
    }

    public String getRealPathFromUri(Uri imageUri, Activity activity) {
        // Reads the DATA column of the first row for the picked URI. managedQuery hands the
        // cursor's lifecycle to the activity.
        Cursor cursor = activity.managedQuery(imageUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void showAboutDialog() {
        // A new about dialog is built on each call. The version text is prefixed with "V ".
        aboutDialog = new Dialog(this);
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutDialog.setContentView(R.layout.dialog_about_us);
        TextView okButton = (TextView) aboutDialog.findViewById(R.id.txt_dialog_ok);
        TextView versionText = (TextView) aboutDialog.findViewById(R.id.txt_version);
        versionText.setText("V " + Utils.getVersionName(this));
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
            }
        });
        aboutDialog.show();
    }

    public void showPhotoFrameDialog() {
        // A new picker dialog is built on each call and stored in pickerDialog. openImagePicker
        // dismisses it before launching an intent.
        pickerDialog = new Dialog(MainActivity.this);

        pickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setCancelable(true);
        pickerDialog.setContentView(R.layout.activity_gallery_camera);

        pickerDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background lets only the layout's own background show.
        pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = pickerDialog.getWindow();
        View cameraButton = window.findViewById(R.id.btn_camera);
        // Both buttons route to this activity's onClick, which sets useCamera and checks
        // permissions.
        cameraButton.setOnClickListener(this);
        View galleryButton = window.findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(this);
        pickerDialog.show();
    }

    /**
     * Request code 0 is the camera capture and 1 is the gallery pick, matching openImagePicker. A
     * result code other than RESULT_OK, as from a cancelled or failed pick, does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // Scans the storage root for temp.jpg. If it is not found or the listing throws,
                // file1 stays the directory itself.
                File file = new File(Environment.getExternalStorageDirectory().toString());
                File file1 = file;
                try {
                    File[] files = file.listFiles();
                    int count = files.length;
                    for (int k = 0; k < count; k++) {
                        if (files[k].getName().equals("temp.jpg")) {
                            file1 = files[k];
                            break;
                        }
                    }
                } catch (Exception _ex) {
                    // falls back to the storage directory
                    file1 = file;
                }
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding a directory or unreadable file yields null. scaleToScreen then
                    // throws on the null bitmap, the catch below swallows it, and no editor opens.
                    Bitmap bitmap = BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
                    Bitmap scaledBitmap = scaleToScreen(bitmap);

                    ((DSLRPhotoEditor) getApplication()).sourceBitmap = scaledBitmap;
                    openEditor();
                } catch (Exception _ex) {
                    _ex.printStackTrace();
                }
            } else if (requestCode == 1) {
                // Gets the content URI of the picked image, which getRealPathFromUri turns into a
                // file path for decoding.
                imageUri = data.getData();
                Bitmap bitmap = BitmapFactory.decodeFile(getRealPathFromUri(imageUri, this), new BitmapFactory.Options());
                // A missing or unreadable file decodes to null; then, as for the camera, no editor
                // opens.
                if (bitmap == null)
                    return;
                Bitmap scaledBitmap = scaleToScreen(bitmap);
                ((DSLRPhotoEditor) getApplication()).sourceBitmap = scaledBitmap;
                openEditor();
            }
        }
    }

    /**
     * Back never finishes the activity directly. Only the exit dialog's OK button does.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Opens this app's store page, falling back to the web page when no app handles the
            // store URI scheme.
            case R.id.btn_rate:
                try {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException _ex) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(rateIntent);
                }
                break;

            case R.id.btn_camera: {
                // Set before the permission check, so a later onRequestPermissionsResult can still
                // open the right picker.
                useCamera = true;
                // Check if we have permission
                int hasReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int hasWritePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Both read and write storage permissions must be granted. If either is missing,
                // requestStoragePermission asks for the set in AppConstants.STORAGE_PERMISSIONS.
                if (hasReadPermission == PackageManager.PERMISSION_GRANTED
                        && hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                    return;
                }
                requestStoragePermission();
                break;
            }
            case R.id.btn_gallery: {
                useCamera = false;
                // Check if we have permission
                int hasReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int hasWritePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasReadPermission == PackageManager.PERMISSION_GRANTED
                        && hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                    return;
                }
                requestStoragePermission();
                break;
            }

            case R.id.btn_setting: {
                // The popup offers Share and About. Its listener returns false whichever item is
                // picked.
                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.share:
                                shareApp("Let's try : ");
                                break;

                            case R.id.about_us:
                                showAboutDialog();
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
            }
            case R.id.btn_photo_frame:
                // Stores the action first, because showInterstitial may defer it until the ad
                // closes.
                pendingAction = 0;
                // Offline, the interstitial is skipped. showInterstitial also checks the network
                // itself before showing anything.
                if (Utils.isNetworkAvailable(this))
                    showInterstitial();
                else
                    proceedAfterAd();
                break;

            case R.id.btn_my_work:
                pendingAction = 1;
                if (Utils.isNetworkAvailable(this))
                    showInterstitial();
                else
                    proceedAfterAd();
                break;

            case R.id.txt_pricy_policy:
                // Opens the privacy policy page in whatever app handles the view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example")));
                break;
            default:
                break;
        }
    }

    //Market-apps adapter: to be show on exit Ad
    public class AppAdapter extends BaseAdapter {
        /**
         * Used only to get the layout inflater. The item data comes from the outer activity's
         * adItems.
         */
        Context context;

        AppAdapter(Context context) {
            super();
            this.context = context;
        }

        public AdApp getAppItem(int position) {
            // Reads adItems live, so the adapter reflects the list at call time rather than a
            // copy.
            return adItems.get(position);
        }

        @Override
        public int getCount() {
            return adItems.size();
        }

        @Override
        public Object getItem(int position) {

            return getAppItem(position);
        }

        @Override
        public long getItemId(int index) {

            // The position doubles as the item id.
            return index;

        }

        @SuppressWarnings("unused")
        @Override
        public View getView(final int i, View view, ViewGroup parent) {


            LayoutInflater li = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call. The recycled view passed in is not reused.
            View v = li.inflate(R.layout.dialog_exit_ad_single_item, null);
            final AdApp appItem = getAppItem(i);

            LinearLayout appItemContainer = (LinearLayout) v.findViewById(R.id.ll_app_item);
            TextView appName = (TextView) v.findViewById(R.id.txt_name);
            TextView shortDesc = (TextView) v.findViewById(R.id.txt_dec);
            final ImageView iconImage = (ImageView) v.findViewById(R.id.img_icon);
            // The icon loads asynchronously and is passed through Utils.resizeBitmap with 1080
            // before being set.
            String url = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + appItem.getIcon() + "&Type=Exit";
            Picasso.with(MainActivity.this).load(url).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedfrom) {
                    if (bitmap != null) {
                        bitmap = Utils.resizeBitmap(bitmap, MainActivity.this, 1080);
                        iconImage.setImageBitmap(bitmap);

                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
            appName.setText(appItem.getName());
            shortDesc.setText(appItem.getShortDescription());

            // The position is stored as the tag and parsed back in the click handler to find the
            // ad.
            appItemContainer.setTag(i);

            appItemContainer.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    String id = adItems.get(index).getId();
                    // The click is reported with the "Exit" type before the store opens, the same
                    // call the Install button makes.
                    adLoader.trackClick(getResources().getString(R.string.las_app_id), id, "Exit");
                    String pkg = adItems.get(index).getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                    } catch (ActivityNotFoundException _ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
                    }

                }
            });
            return v;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Binds the buttons and privacy text, sets up the rate prompt and ads, binds the exit-ad
        // views and starts the ad loader last.
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_my_work).setOnClickListener(this);
        findViewById(R.id.btn_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main);
        privacyText = (TextView) findViewById(R.id.txt_pricy_policy);
        String text = privacyText.getText().toString();
        SpannableString policy = new SpannableString(text);
        UnderlineSpan span = new UnderlineSpan();
        // The underline spans the whole privacy text, from index 0 to its length.
        policy.setSpan(span, 0, text.length(), 0);
        privacyText.setText(policy);
        privacyText.setOnClickListener(this);

        // The rate prompt is configured before the ads are set up. The final call on AppRate runs on
        // every start.
        showRateDialog();

        // Ads are set up before the exit-ad views are bound. Neither step depends on the other.
        setupAds();
        iconImage = (ImageView) findViewById(R.id.img_icon);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        appName = (TextView) findViewById(R.id.txt_name);
        shortDesc = (TextView) findViewById(R.id.txt_short_desc);
        installButton = (TextView) findViewById(R.id.img_install);
        // Install acts on adItems at currentIndex, the ad most recently drawn by rotateTask.
        installButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String id = adItems.get(currentIndex).getId();
                adLoader.trackClick(getResources().getString(R.string.las_app_id), id, "Exit");
                String pkg = adItems.get(currentIndex).getPackageName();


                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (ActivityNotFoundException _ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
                }


            }
        });

        // Runs after the exit-ad views are bound, because the rotation that onExitAdsLoaded starts
        // writes into them.
        initAdLoader();
    }

    @Override
    protected void onDestroy() {
        // The exit-ad rotation reposts itself, so it is removed here or it outlives the activity.
        handler.removeCallbacks(rotateTask);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 3 is the one used by requestStoragePermission. Other codes go to the superclass.
        if (requestCode == 3) {
            // Utils.verifyPermissions decides from the grant results alone whether to open the
            // picker or show the denial snackbar.
            if (Utils.verifyPermissions(grantResults)) {
                // Permission has been granted. Open the image picker.
                Snackbar.make(rootLayout,
                        R.string.permision_available_contacts,
                        Snackbar.LENGTH_SHORT)
                        .show();
                // Opens the camera or gallery according to the useCamera value saved when the
                // button was tapped.
                openImagePicker();
            } else {
                // Permission request was denied.
                Snackbar.make(rootLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
