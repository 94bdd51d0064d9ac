/*
 * Drives EditingActivity under Robolectric with native graphics. Each test hands the editor a
 * photo through the application object, then checks its bitmaps after simulated touches and button
 * clicks. Before each test the AsyncTask executor is swapped for a paused one. A test can
 * therefore see the state while that work is pending, then release it with runAll and an idle of
 * the main looper. Helpers build a half-black, half-white photo, open the editor, draw horizontal
 * strokes and count the pixels changed down one column.
 */
package lotus.studio.dslrphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import lotus.studio.util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingActivityTest {
    /**
     * The test application is the app's own DSLRPhotoEditor, so setting sourceBitmap on it is how
     * the editor receives its photo.
     */
    private final DSLRPhotoEditor app = (DSLRPhotoEditor) RuntimeEnvironment.getApplication();
    /**
     * Queued tasks stay pending until runAll is called.
     */
    private final PausedExecutorService blurTask = new PausedExecutorService();

    @Before
    public void holdTheBlurTask() {
        // Must be in place before any activity starts an AsyncTask, which is why it runs in
        // @Before.
        ShadowPausedAsyncTask.overrideExecutor(blurTask);
    }

    // Black on the left half, white on the right: a sharp edge down the middle at x = width / 2.
    private static Bitmap edgePhoto(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // For width 300, columns 0 to 149 are black and 150 to 299 stay white, so the edge lies
        // between x = 149 and x = 150.
        for (int x = 0; x < width / 2; x++)
            for (int y = 0; y < height; y++)
                photo.setPixel(x, y, Color.BLACK);
        return photo;
    }

    /**
     * The order matters: the photo is set before the activity is built, then the queued task runs,
     * then the main looper idles so the result posted back to it is applied.
     */
    private EditingActivity open(Bitmap photo) {
        app.sourceBitmap = photo;
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class).setup().get();
        blurTask.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0. The coordinates are in the
        // view's own frame.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // A stroke across the edge of a 300 px wide photo, from x = 100 to x = 200.
    private static void drag(EditingActivity editor, float y) {
        // The down at 100 and the moves through 150 to 200 cross the edge at x = 150, so the
        // stroke covers both black and white pixels.
        touch(editor.drawingView, MotionEvent.ACTION_DOWN, 100, y);
        touch(editor.drawingView, MotionEvent.ACTION_MOVE, 150, y);
        touch(editor.drawingView, MotionEvent.ACTION_MOVE, 200, y);
        touch(editor.drawingView, MotionEvent.ACTION_UP, 200, y);
    }

    private static void click(EditingActivity editor, int id) {
        editor.findViewById(id).performClick();
    }

    /**
     * Counts the rows where column x differs between the edited and original bitmaps, which is how
     * tall a stroke is where it crosses x.
     */
    private static int changedRows(EditingActivity editor, int x) {
        int changed = 0;
        for (int y = 0; y < editor.originalBitmap.getHeight(); y++)
            if (editor.editedBitmap.getPixel(x, y) != editor.originalBitmap.getPixel(x, y))
                changed++;
        return changed;
    }

    @Test
    public void editorShowsThePhotoAndAProgressDialogUntilTheBlurIsReady() {
        app.sourceBitmap = edgePhoto(300, 200);
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class).setup().get();
        // The dialog is still up right after setup because the paused executor has not run the
        // task yet.
        assertTrue(editor.progressDialog.isShowing());
        blurTask.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.progressDialog.isShowing());
        // A 300 x 200 photo fits on the screen, so the drawing view keeps the photo's size and the
        // edited bitmap starts pixel-equal to it.
        assertEquals(300, editor.drawingView.getWidth());
        assertEquals(200, editor.drawingView.getHeight());
        assertTrue(editor.editedBitmap.sameAs(app.sourceBitmap));
    }

    @Test
    public void portraitPhotoTallerThanTheScreenIsScaledToFitBetweenTheBars() {
        EditingActivity editor = open(edgePhoto(300, 1000));
        // The room left for the photo is the screen height minus the title bar and the tool strip.
        // A 300 x 1000 photo scaled to that height H gets width 300 * H / 1000 by integer
        // division.
        int height = BitmapUtils.getScreenHeight(editor) - editor.titleLayout.getHeight() - editor.toolsScrollView.getHeight();
        assertTrue(height < BitmapUtils.getScreenHeight(editor));
        assertEquals(height, editor.drawingView.getHeight());
        assertEquals(300 * height / 1000, editor.drawingView.getWidth());
    }

    @Test
    public void blurBrushBlursAlongTheStrokeOnly() {
        EditingActivity editor = open(edgePhoto(300, 200));
        // The eraser is chosen first and blur second, and the stroke must then blur, so the later
        // tool choice wins.
        click(editor, R.id.btn_eraser);
        click(editor, R.id.btn_blur);
        drag(editor, 50);
        // At (150, 50) the stroke mixes black and white, so red must land strictly between 60 and
        // 200 rather than at 0 or 255.
        int red = Color.red(editor.editedBitmap.getPixel(150, 50));
        assertTrue("blurred edge: " + red, red > 60 && red < 200);
        // Row 150 is far from the stroke at y = 50, so the edge there is still exactly black at
        // 149 and white at 150.
        assertEquals(Color.WHITE, editor.editedBitmap.getPixel(150, 150));
        assertEquals(Color.BLACK, editor.editedBitmap.getPixel(149, 150));
    }

    @Test
    public void eraserBringsTheOriginalPixelsBack() {
        EditingActivity editor = open(edgePhoto(300, 200));
        // The first stroke uses the default tool. Erasing along the same line must bring back the
        // original white at x = 150, with a small margin below 255.
        drag(editor, 50);
        click(editor, R.id.btn_eraser);
        drag(editor, 50);
        int red = Color.red(editor.editedBitmap.getPixel(150, 50));
        assertTrue("erased: " + red, red > 240);
    }

    @Test
    public void brushSizeBarSetsTheStrokeWidthAndHides() {
        EditingActivity editor = open(edgePhoto(300, 200));
        View bar = editor.findViewById(R.id.ll_brush_size);
        drag(editor, 100);
        // Counts the stroke's rows at the default width before reset puts the photo back.
        int thin = changedRows(editor, 150);
        click(editor, R.id.btn_reset);
        click(editor, R.id.btn_brush_size);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At progress 90 the same stroke must change more rows in column 150 than the thin one
        // did.
        editor.brushSizeSeekBar.setProgress(90);
        drag(editor, 100);
        assertTrue(thin + " < " + changedRows(editor, 150), changedRows(editor, 150) > thin);

        // Runs pending main-thread work before the seek bar is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // A press and release on the seek bar must hide the size bar.
        touch(editor.brushSizeSeekBar, MotionEvent.ACTION_DOWN, 10, 5);
        touch(editor.brushSizeSeekBar, MotionEvent.ACTION_UP, 10, 5);
        assertEquals(View.GONE, bar.getVisibility());
        // Opening the bar again and then picking another tool must also hide it.
        click(editor, R.id.btn_brush_size);
        click(editor, R.id.btn_blur);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void undoRedoAndResetWalkThroughTheStates() {
        EditingActivity editor = open(edgePhoto(300, 200));
        // Immutable copies freeze each state so it can be compared pixel by pixel with sameAs.
        Bitmap photo = editor.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        drag(editor, 50);
        Bitmap first = editor.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        drag(editor, 150);
        Bitmap second = editor.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(editor, R.id.btn_undo);
        assertTrue(editor.editedBitmap.sameAs(first));
        click(editor, R.id.btn_redo);
        assertTrue(editor.editedBitmap.sameAs(second));
        // Redo at the newest state leaves the bitmap unchanged.
        click(editor, R.id.btn_redo);
        assertTrue(editor.editedBitmap.sameAs(second));
        click(editor, R.id.btn_undo);
        click(editor, R.id.btn_undo);
        assertTrue(editor.editedBitmap.sameAs(photo));
        click(editor, R.id.btn_redo);
        // Reset after a redo returns to the untouched photo.
        click(editor, R.id.btn_reset);
        assertTrue(editor.editedBitmap.sameAs(photo));
    }

    @Test
    public void historyKeepsAtMostFiveStates() {
        EditingActivity editor = open(edgePhoto(300, 200));
        Bitmap[] after = new Bitmap[6];
        // Strokes at y = 15, 49, 83, 117, 151 and 185 each stay on their own rows of the 200 px
        // photo.
        for (int stroke = 0; stroke < 6; stroke++) {
            drag(editor, 15 + stroke * 34);
            after[stroke] = editor.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Seven states exist, the photo plus six strokes. Keeping five leaves after[1] through
        // after[5], so ten undos stop at after[1].
        for (int i = 0; i < 10; i++)
            click(editor, R.id.btn_undo);
        // The untouched photo and the first stroke's state were pushed out.
        assertTrue(editor.editedBitmap.sameAs(after[1]));
    }

    @Test
    public void doneHandsTheEditedPictureToTheFinalScreenAndBackCloses() {
        EditingActivity editor = open(edgePhoto(300, 200));
        drag(editor, 50);
        click(editor, R.id.btn_done);
        // assertSame requires that the very same bitmap object is handed on through the
        // application, not a copy.
        assertSame(editor.editedBitmap, app.resultBitmap);
        assertEquals(FinalActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Back must finish the editor.
        click(editor, R.id.btn_back);
        assertTrue(editor.isFinishing());
    }
}
