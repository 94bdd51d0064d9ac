/*
 * Lets the user brush a blur onto a photo and erase it again. onCreate copies the source bitmap
 * that the Application object holds, shrinks tall images to fit between the title and tool bars,
 * and adds a DrawingView sized to that image. It then starts ProcessImageTask, which blurs the
 * image in the background; when it finishes, applyBlurBitmap makes the brush paint with blurred
 * pixels. DrawingView commits each finished stroke onto editedBitmap and keeps up to five
 * snapshots for undo and redo. The inner classes share the outer fields originalBitmap,
 * editedBitmap, brushPaint and strokePath, and Done passes editedBitmap on to FinalActivity
 * through the Application object.
 */
package lotus.studio.dslrphotoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import lotus.studio.util.BitmapUtils;

public class EditingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * originalBitmap is the mutable, possibly scaled, working copy of the source; editedBitmap is
     * the image the view shows, with strokes drawn into it.
     */
    Bitmap originalBitmap, editedBitmap;
    private Paint brushPaint;
    private Path strokePath;
    boolean isDrawing;
    DrawingView drawingView;
    SeekBar brushSizeSeekBar;
    /**
     * Stroke width in pixels, kept in step with the seek bar's progress.
     */
    int brushSize = 30;
    Bitmap baseBitmap;
    BitmapShader imageShader, blurShader, eraserShader;
    Paint imagePaint;
    HorizontalScrollView toolsScrollView;
    int titleHeight, toolsHeight;
    RelativeLayout titleLayout;
    RelativeLayout.LayoutParams fullLayoutParams;
    RelativeLayout mainLayout;
    ProgressDialog progressDialog;
    private PointF touchPoint;
    Matrix touchMatrix;

    /**
     * Runs on the main thread once ProcessImageTask has blurred the image, so the paint is not
     * changed while the view draws with it; the brush switches to painting with the blurred image,
     * so strokes show blur where they pass.
     */
    public void applyBlurBitmap(Bitmap bMap) {
        brushPaint.setColorFilter(null);
        blurShader = new BitmapShader(bMap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Holds the blurred result; the shader above reads from this same bitmap.
        baseBitmap = bMap;
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setShader(blurShader);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blur: {
                findViewById(R.id.ll_brush_size).setVisibility(View.GONE);
                brushPaint.setColorFilter(null);
                brushPaint.setStyle(Paint.Style.STROKE);
                brushPaint.setShader(blurShader);
                break;
            }
            case R.id.btn_brush_size:
                findViewById(R.id.ll_brush_size).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_done:
                findViewById(R.id.ll_brush_size).setVisibility(View.GONE);
                ((DSLRPhotoEditor) getApplication()).resultBitmap = editedBitmap;
                Intent i = new Intent(this, FinalActivity.class);
                startActivity(i);
                break;
            case R.id.btn_eraser: {
                findViewById(R.id.ll_brush_size).setVisibility(View.GONE);
                brushPaint.setColorFilter(null);
                // Painting with the unblurred image restores the original pixels
                eraserShader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                brushPaint.setStyle(Paint.Style.STROKE);
                brushPaint.setShader(eraserShader);
                break;
            }
            case R.id.btn_redo:
                findViewById(R.id.ll_brush_size).setVisibility(View.GONE);
                drawingView.redo();
                break;
            case R.id.btn_reset:
                // Redraws the untouched image but leaves the history list and index as they were.
                drawingView.reset();
                break;
            case R.id.btn_undo:
                findViewById(R.id.ll_brush_size).setVisibility(View.GONE);
                drawingView.undo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        progressDialog = new ProgressDialog(this);
        // Copied as ARGB_8888 and mutable, so scaling and blurring here never touch the
        // Application's source bitmap.
        originalBitmap = ((DSLRPhotoEditor) getApplication()).sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_main_title);
        titleLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself after the first layout, so each height is
                        // read once; the older method name is the only one available before Jelly
                        // Bean.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            titleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            titleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        titleHeight = titleLayout.getHeight();
                    }
                });
        toolsScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tools);
        toolsScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            toolsScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            toolsScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        toolsHeight = toolsScrollView.getHeight();
                    }
                });
        // The layout listeners have not run yet at this point, so both bars are measured here to
        // keep the image clear of them. Only portrait images are scaled.
        titleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        toolsScrollView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        titleHeight = titleLayout.getMeasuredHeight();
        toolsHeight = toolsScrollView.getMeasuredHeight();
        // Example: screen height 1920 with bars of 150 and 200 gives a limit of 1570, so a
        // 1000x2000 image is passed to scaleToHeight with 1570 as the target height; a 2000x1000
        // image is left as it is.
        if (originalBitmap.getHeight() > originalBitmap.getWidth()) {
            if (originalBitmap.getHeight() > BitmapUtils
                    .getScreenHeight(this) - (toolsHeight + titleHeight)) {
                originalBitmap = BitmapUtils.scaleToHeight(originalBitmap,
                        BitmapUtils
                                .getScreenHeight(this)
                                - (toolsHeight + titleHeight), this);
            }
        }
        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_redo).setOnClickListener(this);
        findViewById(R.id.btn_brush_size).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_eraser).setOnClickListener(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.brush_size_seekbar);
        fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Must come after the scaling above, since the view's constructor and onMeasure read
        // originalBitmap.
        drawingView = new DrawingView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The view is centred and sized by onMeasure, so any space left around the image stays
        // outside the view.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        drawingView.setLayoutParams(params);
        mainLayout.addView(drawingView);
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(brushSize);
        // A normal blur mask of radius 15 feathers the stroke edges, so painted blur fades into
        // the sharp image instead of ending in a hard line.
        brushPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the width in pixels; a progress of 0 gives width 0,
                // which Paint draws as a hairline.
                brushSize = brushSizeSeekBar.getProgress();
                brushPaint.setStrokeWidth(brushSize);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                findViewById(R.id.ll_brush_size).setVisibility(View.GONE);
            }
        });
        // Started last, so it blurs originalBitmap after any scaling, the same bitmap the view
        // copies.
        new ProcessImageTask().execute();
    }

    public class DrawingView extends View {
        Context context;
        private float lastX;
        private float lastY;
        Canvas canvas;
        /**
         * Snapshots of editedBitmap. historyIndex marks the one on screen, latestIndex the newest
         * that redo can reach, and -1 means none.
         */
        private ArrayList<Bitmap> history = new ArrayList<>();

        int historyIndex = -1;
        int historyLimit = 5;
        int latestIndex = -1;
        /**
         * Moves of under 4 pixels on both axes are ignored. Otherwise the last point becomes the
         * control point and the midpoint the new end: from (10,10) to (20,14) adds
         * quadTo(10,10,15,12), which rounds the corners of the stroke.
         */
        private void continueStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        }

        private void endStroke() {
            // Closes the gap between the last midpoint and the last accepted point before the
            // stroke is drawn onto the bitmap for good.
            strokePath.lineTo(lastX, lastY);
            canvas.drawPath(strokePath, brushPaint);
            strokePath.reset();
            saveHistory();
        }

        /**
         * Steps forward only while the new index is still within latestIndex; otherwise it
         * restores the index and nothing changes.
         */
        private void redo() {
            historyIndex++;
            if (historyIndex <= latestIndex) {
                editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(editedBitmap);
                // A copy of the snapshot is drawn into a fresh bitmap, so later strokes on
                // editedBitmap never change the stored snapshot.
                canvas.drawBitmap(history.get(historyIndex).copy(Bitmap.Config.ARGB_8888, true), new Matrix(), null);
                strokePath.reset();
                invalidate();
            } else {
                historyIndex--;
            }
        }

        public void reset() {
            strokePath.reset();
            editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(editedBitmap);
            canvas.drawBitmap(originalBitmap, new Matrix(), null);
            invalidate();
        }

        // Keeps at most historyLimit snapshots, dropping the oldest when full
        private void saveHistory() {
            // Example: with snapshots at 0 to 3, two undos leave the index at 1; the next stroke
            // is saved at 2, and the loop removes the old entries at 4 and 3, so redo can no
            // longer reach them.
            if(historyIndex < historyLimit - 1){
                historyIndex++;
                history.add(historyIndex, editedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                latestIndex = historyIndex;
                // Removing from the end drops every snapshot after the new one.
                for(int i = history.size() - 1; i > historyIndex; i--){
                    history.remove(i);
                }
            }
            else{
                // Reached at index 4 with five snapshots A to E. The copy keeps B to E, the new
                // state F goes in at index 4, and the index stays at 4.
                ArrayList<Bitmap> temp = new ArrayList<>();
                int index = 0;
                for(int i = 1;i<historyLimit;i++){
                    temp.add(index, history.get(i));
                    index++;
                }
                history.clear();
                history = temp;
                history.add(historyIndex, editedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                latestIndex = historyIndex;
            }
        }

        /**
         * Only the path is started here; nothing reaches the bitmap until endStroke.
         */
        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        private void undo() {
            // Undo stops at index 0, the oldest state kept: the untouched image until more states
            // than historyLimit push it out; reset always brings the untouched image back.
            historyIndex--;
            if (historyIndex > -1) {
                // Like redo, it draws a copy of the snapshot into a new bitmap of the same size,
                // so the stored snapshot is not drawn over.
                editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(editedBitmap);
                canvas.drawBitmap(history.get(historyIndex).copy(Bitmap.Config.ARGB_8888, true), new Matrix(), null);
                strokePath.reset();
                invalidate();
            } else {
                historyIndex++;
            }
        }

        public DrawingView(Context context) {
            super(context);
            this.context = context;
            strokePath = new Path();
            // Replaced in onSizeChanged once the view is laid out; this first copy gives onDraw
            // something to draw before that.
            editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageShader = new BitmapShader(editedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint = new Paint();
            imagePaint.setShader(imageShader);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The committed image is drawn first, with the live stroke path on top, so a stroke is
            // previewed before ACTION_UP commits it.
            canvas.drawBitmap(editedBitmap, new Matrix(), null);
            canvas.drawPath(strokePath, brushPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view takes the bitmap's exact size whatever the parent offers, so touch
            // coordinates match bitmap pixels and the shaders line up without any matrix.
            setMeasuredDimension(originalBitmap.getWidth(), originalBitmap.getHeight());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new copy of the original is taken here, so any strokes drawn before this call are
            // dropped.
            editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(editedBitmap);
            // The untouched image is the first state, so undo can go back to it.
            saveHistory();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            touchPoint = new PointF();
            touchPoint.x = x;
            touchPoint.y = y;
            touchMatrix = new Matrix();
            // Only down, move and up are handled; any other action leaves the path as it is.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDrawing = false;
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isDrawing = true;
                    continueStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    isDrawing = false;
                    endStroke();
                    invalidate();
                    break;
            }
            // Returning true for every event, ACTION_DOWN included, keeps the move and up events
            // of the gesture coming to this view.
            return true;
        }
    }

    class ProcessImageTask extends AsyncTask<Void, Void, Bitmap> {
        protected Bitmap doInBackground(Void... params) {
            // Runs off the main thread. It reads originalBitmap, which onCreate has already
            // finished scaling by the time the task starts.
            return BitmapUtils.blur(originalBitmap, 1.0f, 40);
        }

        protected void onPostExecute(Bitmap blurred) {
            super.onPostExecute(blurred);
            applyBlurBitmap(blurred);
            progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog made in onCreate with one that is shown and indeterminate;
            // onPostExecute dismisses this one.
            progressDialog = ProgressDialog.show(EditingActivity.this, "Progress",
                    "Please wait...", true);
        }
    }
}
