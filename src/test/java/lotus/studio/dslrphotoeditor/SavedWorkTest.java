/*
 * Robolectric tests of saving an edited picture and of listing saved work. saveEditedPicture puts
 * a 120x80 red bitmap in the application's resultBitmap, opens FinalActivity and clicks save. The
 * tests then check the works folder given by FinalActivity.getWorksFolder, the toast and
 * MyWorkActivity's grid.
 */
package lotus.studio.dslrphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics mode gives bitmaps real pixels, so the JPEG that is written can be decoded and
 * its colours read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedWorkTest {
    private final DSLRPhotoEditor app = (DSLRPhotoEditor) RuntimeEnvironment.getApplication();

    private FinalActivity saveEditedPicture() {
        // This must be set before the activity is built, because the shown ImageView is expected
        // to hold this same bitmap after setup.
        app.resultBitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        app.resultBitmap.eraseColor(Color.RED);
        FinalActivity finalScreen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        finalScreen.findViewById(R.id.btn_save).performClick();
        return finalScreen;
    }

    @Test
    public void finalScreenShowsTheEditedPictureAndSavesItAsJpeg() {
        FinalActivity finalScreen = saveEditedPicture();
        ImageView shown = (ImageView) finalScreen.findViewById(R.id.img_result);
        assertSame(app.resultBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        File[] saved = FinalActivity.getWorksFolder(app).listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, jpeg.getWidth());
        // (60, 40) is the centre of the 120x80 picture; the check asks for red above 240 rather
        // than exactly 255, which allows for JPEG's lossy colours.
        assertTrue(Color.red(jpeg.getPixel(60, 40)) > 240);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
    }

    @Test
    public void myWorkShowsACellPerSavedPictureOrSaysThereIsNone() {
        // Before any save, the no-work text is visible and the grid has no cells.
        MyWorkActivity empty = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_work).getVisibility());
        assertEquals(0, ((GridView) empty.findViewById(R.id.grid_work)).getAdapter().getCount());

        saveEditedPicture();
        // A new activity is built after the save, so that its setup finds the file that was just
        // written.
        MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.GONE, work.findViewById(R.id.txt_no_work).getVisibility());
        GridView grid = (GridView) work.findViewById(R.id.grid_work);
        assertEquals(1, grid.getAdapter().getCount());
        ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
        // 30 is a quarter of the saved picture's 120-pixel width.
        assertEquals(30, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }
}
