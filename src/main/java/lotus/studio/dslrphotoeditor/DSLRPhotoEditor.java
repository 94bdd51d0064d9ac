package lotus.studio.dslrphotoeditor;

import android.app.Application;
import android.graphics.Bitmap;

/*Holds the pictures that the screens hand on: the picked photo for the editor, the edited one for the final screen*/
public class DSLRPhotoEditor extends Application {
    /**
     * Null until a screen sets them; they outlive any single activity.
     */
    public Bitmap sourceBitmap, resultBitmap;
}
