/*
 * Scans QR codes either from the live camera preview or from a picked image, and then acts on the
 * decoded text. In the camera path, onResume waits for the preview surface through the
 * SurfaceHolder callbacks. Once the surface exists, initCamera opens the CameraManager driver and
 * creates a CaptureHandler, exposed through getHandler, while handleDecode receives live results.
 * In the image path, onClick starts ChoosePhotoActivity, onActivityResult passes the file to
 * decodeImageFile, and a worker thread runs scanningImage and posts message 300 or 303 to the
 * main-thread handler. Both paths end in openResult(String), which acts according to the
 * needResult extra.
 */
package dradalio.mobile.main;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import dradalio.mobile.image.model.CommitFileModel;
import dradalio.mobile.qrcode.util.BitmapLuminanceSource;
import dradalio.mobile.qrcode.util.CameraManager;
import dradalio.mobile.qrcode.util.CaptureHandler;
import dradalio.mobile.qrcode.util.InactivityTimer;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.serviceUploadFile.ChoosePhotoActivity;
import dradalio.mobile.util.DialogHelper;
import dradalio.mobile.util.NetUtil;
import dradalio.mobile.util.TextUtil;
import dradalio.mobile.main.qrcode.QRCodeResultHandler;
import dradalio.mobile.view.QRcodeViewfinderView;

/**
 * 二维码扫描类
 */
public class CaptureActivity extends SherlockFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Built in initCamera only while null; onStop quits it and sets it to null so the next
     * initCamera builds a fresh one.
     */
    private CaptureHandler decodeHandler;
    private QRcodeViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null in every onResume and passed unchanged to CaptureHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Reset in onResume, then set to ISO-8859-1 in initCamera before CaptureHandler is built.
     */
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Recomputed in each onResume: false unless the ringer mode is normal.
     */
    private boolean playBeep;
    private boolean vibrate;
    private TextView lightButton;
    private TextView selectButton;
    private TextView titleText;
    private Button backButton;
    private RelativeLayout titleBar;
    /** 选择照片界面返回的集合 */
    private ArrayList<CommitFileModel> selectedFiles;
    /** 选择照片界面返回的文件 */
    private CommitFileModel selectedFile;
    /**
     * Filesystem path resolved from a gallery Uri for request code 100.
     */
    private String imagePath;
    /**
     * "0" hands the result to QRCodeResultHandler and "1" returns it to the caller; any other
     * value, including a missing extra, makes openResult do nothing.
     */
    private String needResult;
    /**
     * Trimmed scan text with its case kept; the lowercased copy is used only for the URL prefix
     * test and the resultStr extra.
     */
    private String originalResult;
    /**
     * Written by scanningImage on the worker thread and later read by the main-thread handler for
     * message 300.
     */
    private Bitmap scanBitmap;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.qrcode_scan);
        initViews();
        needResult = getIntent().getStringExtra("needResult");
        // CameraManager.init has to run before the getInstance calls below and in the later
        // lifecycle methods.
        CameraManager.init(this);

        CameraManager.getInstance().setCameraRefusedListener(new CameraManager.CameraRefusedListener() {
            @Override
            public void onCameraRefused() {
                showOnRefuseToCallCameraDialog();
            }
        });
        // Starts false; only surfaceCreated sets it, so the first onResume registers the callback
        // instead of opening the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.scan_qrcode_titleview);
        viewfinderView = (QRcodeViewfinderView) findViewById(R.id.viewfinder_view);
        lightButton = (TextView) findViewById(R.id.light_on_button);
        selectButton = (TextView) findViewById(R.id.select_qrcode_button);
        backButton = (Button) findViewById(R.id.qrcode_backbt);
        backButton.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", this)));
        titleText = (TextView) findViewById(R.id.qrcode_title_text);
        titleText.setText(getString(R.string.public_scan_code));

        lightButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleBar.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("title_bg", this)));
    }

    /** 摄像头打开异常提示dialog */
    public void showOnRefuseToCallCameraDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogHelper.showConfirmDialog(CaptureActivity.this, getString(R.string.public_dialog_title),
                        getString(R.string.public_camera_init_fail), getString(R.string.public_ok), View.GONE,
                        new DialogHelper.ConfirmListener() {

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Repeats the refusal dialog on every resume while the camera stays refused.
        if (CameraManager.getInstance().isCameraRefused()) {// 摄像头打开异常提示
            showOnRefuseToCallCameraDialog();
        }
        // When the surface survived a pause, no surfaceCreated will arrive, so the camera is
        // opened directly here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are what older Android versions require for a camera preview;
            // newer versions ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off; vibration stays on regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // quitSynchronously runs first, and the removal then drops messages still queued, so
            // no decode result reaches the activity after it stops.
            if (decodeHandler != null) {
                decodeHandler.quitSynchronously();
                decodeHandler.removeCallbacksAndMessages(null);
                decodeHandler = null;
            }
            // Any exception from the teardown is swallowed, so a failure here does not crash
            // onStop.
            CameraManager.getInstance().closeDriver();
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        // onStop has already closed the camera driver; release and clearing the image-decode
        // handler follow here.
        inactivityTimer.shutdown();
        releaseResources();
        super.onDestroy();
    }

    private void releaseResources() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Drops queued 300/303 messages so the handler does not touch the dismissed dialog after
        // destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CameraManager.getInstance().release();
    }

    /**
     * 根据二维码解析的结果跳转
     */
    private void openResult(String resultString, Bitmap barcode) {
        // Entry for the image-file path; it trims and lowercases the text the same way
        // handleDecode does, and keeps the original case in originalResult.
        if (!TextUtils.isEmpty(resultString)) {
            resultString = resultString.trim();
            originalResult = resultString;
            resultString = resultString.toLowerCase();
        }

        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.getNetworkType(CaptureActivity.this) == 0) {
            DialogHelper.showConfirmDialog(CaptureActivity.this, getString(R.string.public_dialog_title),
                    getString(R.string.public_network_check), getString(R.string.public_ok), View.GONE, null);
        } else {

            openResult(resultString);
        }
    }

    /**
     * 处理二维码的解析结果
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Entry for live camera results: it resets the inactivity timer and gives feedback before
        // the text is examined, so even an empty result beeps and vibrates.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        if (TextUtils.isEmpty(resultString)) {
            // Empty text returns silently; unlike the image path, no toast is shown.
            return;
        }
        resultString = resultString.trim();
        originalResult = resultString;
        resultString = resultString.toLowerCase();

        if (NetUtil.getNetworkType(CaptureActivity.this) == 0) {
            DialogHelper.showConfirmDialog(CaptureActivity.this, getString(R.string.public_dialog_title),
                    getString(R.string.public_network_check), getString(R.string.public_ok), View.GONE, null);
        } else {

            openResult(resultString);
        }
    }

    private void openResult(String resultString) {
        if (!TextUtils.isEmpty(resultString)) {
            Intent resultIntent = new Intent();
            boolean isUrl = false;
            if (resultString.startsWith("http://") || resultString.startsWith("https://")) {
                isUrl = true;
            }
            // Only originalResult goes through fixGarbledText; resultStr keeps the lowercased scan
            // text.
            originalResult=TextUtil.fixGarbledText(originalResult);
            if ("0".equals(needResult)) {
                QRCodeResultHandler.getInstance().handleScanResult(CaptureActivity.this, isUrl, originalResult);
            } else if ("1".equals(needResult)) {
                // For "1" the caller receives three extras: lowercased text, URL flag and
                // original-case text. The activity then closes.
                resultIntent.putExtra("resultStr", resultString);
                resultIntent.putExtra("resultIsUrl", isUrl);
                resultIntent.putExtra("originalResultStr", originalResult);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * 方法：初始化摄像头
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Set before opening the driver, so CaptureHandler always receives this value rather than
        // the null from onResume.
        characterSet = "ISO-8859-1";
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);

        } catch (IOException ioe) {
            // Returning on either failure leaves decodeHandler null, so no live decoding happens;
            // the refusal dialog depends on the listener set in onCreate.
            return;
        } catch (RuntimeException e) {
            return;
        }

        if (decodeHandler == null) {
            decodeHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated opening the driver again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface instead of opening the camera on a
        // dead one.
        hasSurface = false;

    }

    public QRcodeViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return decodeHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * 播放提示音和震动
     */
    private void playBeepAndVibrate() {
        // Sound plays only when the ringer check allowed it and a player exists; vibration lasts
        // 200 ms.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Rewinds to the start so the next start() plays the whole beep again.
            mp.seekTo(0);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Gallery result: the Uri is resolved to a file path through the MediaStore DATA
                // column, and the cursor is closed before decoding starts.
                case 100:
                    ContentResolver resolver = getContentResolver();
                    Uri originalUri = data.getData(); // 获得图片的uri

                    Cursor cursor = resolver.query(originalUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }

                    if (cursor != null)
                        cursor.close();
                    // If the cursor yielded no row, imagePath keeps its earlier value; a null or
                    // empty path ends as the not-found toast.
                    decodeImageFile(imagePath);

                    break;
                // Matches the request code used for ChoosePhotoActivity in onClick; only the first
                // returned file is decoded.
                case 1:
                    selectedFile = null;
                    selectedFiles = (ArrayList<CommitFileModel>) data.getSerializableExtra("commitfilemodels");
                    if (null != selectedFiles && null != selectedFiles.get(0)) {
                        selectedFile = selectedFiles.get(0);
                        decodeImageFile(selectedFile.getFile().getAbsolutePath());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 扫描图片中的二维码
     */
    private void decodeImageFile(final String imagePath) {
        // The dialog cannot be cancelled by the user and stays until the handler dismisses it on
        // either outcome.
        progressDialog = new ProgressDialog(CaptureActivity.this);
        progressDialog.setMessage(getString(R.string.qrcode_scanning));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Decoding runs off the main thread; the outcome comes back as message 300 carrying the
        // text or 303 carrying the not-found string.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Result result = scanningImage(imagePath);
                if (result != null) {
                    // 数据返回
                    Message m = handler.obtainMessage();
                    m.what = 300;
                    m.obj = result.getText();

                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage();
                    m.what = 303;
                    m.obj = getString(R.string.qrcode_notfound);

                    handler.sendMessage(m);
                }

            }
        }).start();

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread and can
     * touch views and the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismissed before dispatch, so a not-found toast or a finish() from openResult
            // happens with the dialog already gone.
            progressDialog.dismiss();

            switch (msg.what) {
                case 300:
                    openResult((String) msg.obj, scanBitmap);
                    break;
                case 303:
                    Toast.makeText(CaptureActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 根据图片的路径扫描图片中的二维码
     */
    public Result scanningImage(String path) {
        // Returns null instead of throwing for an empty path, an unreadable image or no QR code
        // found, so every failure becomes message 303.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置支持中文

        // 先读取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outHeight and outWidth are filled and no pixels are
        // loaded.
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the image down to roughly 200 px tall: a 1600 px image gives 1600/200 = 8, and a
        // 150 px image gives 0, which is raised to 1 below. The decoder may round the value down
        // to a power of two.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) sampleSize =1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        if (scanBitmap == null) {
            return null; // 不是图片，按未找到二维码报告
        }

        // The pipeline runs bitmap, then luminance source, then hybrid binarizer, then the QR
        // reader; the UTF8 hint is passed to decode along with the bitmap.
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(binaryBitmap, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        // Reached after any of the three decode exceptions, which the handler reports as not
        // found.
        return null;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_backbt:
                finish();
                break;
            case R.id.select_qrcode_button:

                // Request code 1 is the one onActivityResult reads back; the "name" extra tells
                // the picker which screen launched it.
                Intent intent = new Intent(this, ChoosePhotoActivity.class);
                intent.putExtra("name", "captureactivity");
                startActivityForResult(intent, 1);
                break;
            case R.id.light_on_button:
                // The torch is toggled only when the camera was not refused; otherwise the dialog
                // is shown and the method returns.
                if (CameraManager.getInstance().isCameraRefused()) {// 摄像头打开异常提示
                    showOnRefuseToCallCameraDialog();
                    return;
                } else {
                    CameraManager.getInstance().toggleLight(lightButton);
                }

                break;
            default:
                break;
        }

    }

}
