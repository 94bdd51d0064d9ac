/*
 * Shows the bitmap that the editor left in the application object. A tap on the save button writes
 * that bitmap as a JPEG into a folder named after the app at the root of external storage.
 * getWorksFolder builds that folder path, and MyWorkActivity reads the same method, so both
 * screens look in one place for saved works.
 */
package lotus.studio.dslrphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*The FinalActivity shows the edited picture and saves it into the works folder that My Work shows*/
public class FinalActivity extends AppCompatActivity implements View.OnClickListener {
    Bitmap resultBitmap;

    /**
     * Builds the path from the app_name string on each call but creates nothing, so a caller that
     * writes must make the folder first.
     */
    static File getWorksFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        resultBitmap = ((DSLRPhotoEditor) getApplication()).resultBitmap;
        ((ImageView) findViewById(R.id.img_result)).setImageBitmap(resultBitmap);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        File folder = getWorksFolder(this);
        // mkdirs returns false when the folder already exists, so its result is not checked. If
        // the folder could not be made, the FileOutputStream below throws and the catch shows
        // not_saved.
        folder.mkdirs();
        // A millisecond timestamp keeps the names of separate saves apart. The .jpg ending is the
        // one MyWorkActivity filters on.
        File file = new File(folder, "DSLR_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 on a scale where 100 is best.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            Toast.makeText(this, getString(R.string.saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.not_saved, Toast.LENGTH_LONG).show();
        }
    }
}
