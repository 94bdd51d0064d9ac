/*
 * Lists the .jpg files in the works folder that FinalActivity saves into and shows them in a grid.
 * Each cell decodes its own file at a reduced size. onCreate fills the works list once, before the
 * adapter is attached, and the adapter then reads that list by position. When the list is empty,
 * the no-work text is shown above the empty grid.
 */
package lotus.studio.dslrphotoeditor;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/*The MyWorkActivity shows the pictures saved in the works folder, or a short text when there are none*/
public class MyWorkActivity extends AppCompatActivity {
    final ArrayList<File> works = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        // listFiles returns null when the folder does not exist yet or cannot be read, hence the
        // null check. Its order is whatever the file system gives, so the grid order is not
        // sorted.
        File[] files = FinalActivity.getWorksFolder(this).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only names ending in lowercase .jpg are kept, which matches the names
                // FinalActivity writes.
                if (file.getName().endsWith(".jpg"))
                    works.add(file);
            }
        }
        // Runs after the list is filled, so the text shows only when no .jpg file was found.
        findViewById(R.id.txt_no_work).setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        ((GridView) findViewById(R.id.grid_work)).setAdapter(new WorkAdapter());
    }

    class WorkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return works.size();
        }

        @Override
        public Object getItem(int position) {
            return works.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because works does not change after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView imageView = new ImageView(MyWorkActivity.this);
            // Each cell is as wide as its grid column and 120 dp tall, converted to pixels by the
            // screen density. For example, 120 dp is 360 px at density 3.
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int) (120 * getResources().getDisplayMetrics().density)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A cell is small, so a quarter of each side is enough.
            options.inSampleSize = 4;
            // With inSampleSize 4, a 4000 x 3000 JPEG decodes to roughly 1000 x 750, or one
            // sixteenth of the pixels.
            imageView.setImageBitmap(BitmapFactory.decodeFile(works.get(position).getAbsolutePath(), options));
            return imageView;
        }
    }
}
