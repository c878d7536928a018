/*
 * Renders a WebView into a bitmap on a background thread and turns it into a one-bit-per-pixel
 * image for printing. Callers set the view, the capture size, the target width and a listener,
 * then call startCapture. The task draws the view, scales it to dstWidth keeping the aspect ratio,
 * and runs convertBitmap. That step packs pixels into mRawBitmapData, wraps them as a BMP through
 * BMPFile, keeps the decoded bitmap in mResult and parses the BMP back into mBitmapData. The
 * bitmap goes to the listener on the main thread, then the WebView is destroyed and the buffers
 * released, with syncObj guarding the shared buffers throughout.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class PrinterSample {
    private static final String TAG = "PrinterSample";
    private WebView mWebview;
    private int mWebWidth;
    private int mWebHeight;
    private int mWidth;
    private int mHeight;
    private Object syncObj = new Object();
    private int mDataWidth;
    private byte mDataArray[];
    private byte mRawBitmapData[];
    private byte mBitmapData[];
    private int mSquare = 0;
    private OnBitmapListener mListener;
    private Bitmap mResult = null;
    private int outputW = 0;
    private int outputH = 0;
    private int dstWidth = 0;

    /**
     * Wraps mRawBitmapData as a BMP of the bitmap's size and parses those bytes again. It returns
     * null on a bad header, on compression, on more than 1 bit per pixel, or on an IOException.
     * Otherwise it returns the image padded to multiples of 8 in both directions, in column-strip
     * order.
     */
    private byte[] buildBitmapData(Bitmap btp) {
        BMPFile m=new BMPFile();
        byte[] imageSource = m.getBitmapAsByteArray(mRawBitmapData, btp.getWidth(), btp.getHeight());

        //convert to bmp pixel arrays
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        mResult = BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length,opt);
        WeakReference<Bitmap> wrBtp = new WeakReference<Bitmap>(mResult);
        mResult=null;
        mResult = wrBtp.get();

        InputStream input = new BufferedInputStream(new ByteArrayInputStream(imageSource));
        try {
            byte[] buffer = new byte[14];
            // Reads run back to back, so the pixel rows must follow the 14-byte file header, the
            // 40-byte info header and the 8-byte palette with no gap.
            input.read(buffer, 0, 14); // read file header data

            String header = new String(buffer, 0, 2, "GBK");
            if (!header.equals("BM")) { // not a legal bmp file flags
                return null;
            }

            byte[] headBmp = new byte[40]; // read bmp file head info
            input.read(headBmp, 0, 40);

            int biWidth = getInt(headBmp, 4); // get width and height
            int biHeight = getInt(headBmp, 8);

            // Example: width 380 rounds to 384 and height 100 to 104, so the output buffer holds
            // 384*104/8 = 4992 bytes.
            outputW = (biWidth+7)/8*8; //修数据的长度至字节
            outputH = (biHeight+7)/8*8; //修数据的高度

            //对于指定的BMP格式，有如下限制, 这里暂返回不处理
            int compression = getInt(headBmp, 16);
            if( compression != 0 ) { // 必须为未压缩格式
                return null;
            }
            int bitsPerPixel = getShort(headBmp, 14);
            if( bitsPerPixel > 1 ) { // 像素占用颜色位深度必须不大于1
                return null;
            }

            //分配图片空间
            byte[] pic = new byte[outputW * outputH / 8];

            //BMP的性质要求字节的存储长度是4的倍数，不足是可以用0填补
            int rowSize = (biWidth * bitsPerPixel + 31) / 32 * 4;

            // 调色板数据读入图片空间，随后会被背景填充覆盖
            input.read(pic, 0, 8);
            int black=0;

            // If the first palette byte is 0xFF, entry 0 is white and bits keep their meaning; any
            // other value sets black to 1 so the whole buffer is inverted after the rows are read.
            black = pic[0]&0xFF;

            // BMP黑白颜色默认是0,1两种颜色
            if(black == 0xFF ) {
                black = 0;
            } else {
                black = 1;
            }

            //背景填充
            Arrays.fill(pic, (byte) ~pic[0]);

            //逐行读取图片数据到数组中，BMP行数据自下而上存储
            int index=0;
            byte[] row=new byte[rowSize];
            while( index < biHeight ) {
                input.read(row, 0, row.length);
                index++;
                // Row number index lands at byte (biHeight - index) * outputW/8, so the first
                // stored row becomes the last line. Only outputW/8 bytes of each row are copied,
                // which drops the 4-byte alignment padding. Lines from biHeight up to outputH keep
                // the background fill.
                System.arraycopy(row, 0, pic, biHeight * outputW / 8 - index * outputW / 8, outputW / 8);
            }

            //首个调色板颜色不为白色时反转颜色
            if (black == 1) {
                reverseImageColor(pic);
            }

            return changeImageCorner(pic, outputW, outputH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private byte[] changeImageCorner(byte[] bitmap, int width, int height) {
        byte[] bitmapByte = new byte[bitmap.length];
        int cut = width/8;
        int cmp = 8/8; //左移计算数值
        int val = 0;
        for(int i=0; i<width; i++) {
            int off = i/8;
            for(int j=0; j<height; j++) {
                int bitmap_offset=j*cut+off;
                val=(bitmap[bitmap_offset]&(0x80>>>(i&7))) != 0?(cmp<<(j&7)):0;
                bitmapByte[j/8*width+i] |= val;
            }
        }
        return bitmapByte;
    }

    /**
     * Packs pixels into mRawBitmapData eight per byte, most significant bit first. The ARGB ints
     * are compared with the threshold as signed Java ints. An exception is only logged and leaves
     * the buffer partly filled.
     */
    private void convertArgbToGrayscale(Bitmap bmp, int width, int height)	{
        try
        {
            int[] srcData = new int[mSquare];
            bmp.getPixels(srcData, 0, mDataWidth, 0, 0, width, height);
            byte[] bytepos = { (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, (byte) 0x01 };
            int i, value = 0;
            // srcData is mSquare long, and getPixels fills width*height of it, using stride
            // mDataWidth. Bit positions are assigned assuming rows mDataWidth
            // wide.
            for(i = 0;i < mSquare; i++) {
                if( srcData[i] > 0xff888888 ) // 只有大于某个值才定义为黑点，修改此值可以调整图片的色泽深浅
                    mRawBitmapData[value] |= bytepos[i % 8];
                if(i % 8 == 7)
                    value++;
            }
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void convertBitmap(Bitmap btp) {
        mWidth = btp.getWidth();
        mHeight = btp.getHeight();
        // Rounds the width up to a multiple of 32 pixels to match 1-bit BMP row alignment: width
        // 380 gives (411/32)*4*8 = 384.
        mDataWidth = ((mWidth + 31) / 32 * 4) * 8;

        mDataArray = new byte[mDataWidth * mHeight];
        // Sized before the pixels are packed, so the buffer holds one bit per pixel of the padded
        // width.
        mRawBitmapData = new byte[mDataWidth * mHeight / 8];
        mSquare = mDataWidth * mHeight;

        convertArgbToGrayscale(btp, mWidth, mHeight);
        mBitmapData = buildBitmapData(btp);
    }

    private int getInt(byte[] bs, int off)
    {
        // Little-endian 32-bit value from four bytes at off; getShort below does the same with two
        // bytes.
        return (bs[off + 3] & 0xff) << 8 * 3 | (bs[off + 2] & 0xff) << 8 * 2 | (bs[off + 1] & 0xff) << 8 * 1 | (bs[off + 0] & 0xff) << 8 * 0;
    }

    private int getShort(byte[] bs, int off)
    {
        return (bs[off + 1] & 0xff) << 8 * 1 | (bs[off + 0] & 0xff) << 8 * 0;
    }

    /**
     * Every call returns a new, unconfigured object; the class lock only serializes the calls
     * themselves.
     */
    public static synchronized PrinterSample newInstance() {
        return new PrinterSample();
    }

    /**
     * Null or already recycled bitmaps are only logged, so repeated calls on one bitmap are
     * allowed.
     */
    private void recycle(Bitmap btp) {
        if (btp != null && !btp.isRecycled()) {
            btp.recycle();
            Log.d(TAG, "gc recycle bitmap");
            System.gc();
        } else {
            Log.d(TAG, "bitmap is null or already recycled");
        }
    }

    /**
     * Recycles whatever mResult holds and drops the three byte buffers, so a later conversion
     * allocates new arrays.
     */
    private void release() {
        recycle(mResult);
        if (mBitmapData != null) {
            mBitmapData = null;
        }
        if (mRawBitmapData != null) {
            mRawBitmapData = null;
        }
        if (mDataArray != null) {
            mDataArray  = null;
        }
        Log.d(TAG, "gc release");
        System.gc();
    }

    private void reverseImageColor(byte[] bmpdata) {
        for(int i = 0; i < bmpdata.length; i++) {
            // XOR with all ones flips every bit in place.
            bmpdata[i] = (byte) (bmpdata[i] ^ 0xFFFFFFFF);
        }
    }

    public void setDstWidth(int width) {
        dstWidth = width;
    }

    public void setListener(OnBitmapListener listener) {
        mListener = listener;
    }

    public void setSize(int width, int height) {
        mWebWidth = width;
        mWebHeight = height;
    }

    public void setWebView(WebView webView) {
        mWebview = webView;
    }

    /**
     * The task reads the view, size, target width and listener without checks, so the setters must
     * run before this.
     */
    public void startCapture() {
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class Background extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            int width, height;
            Bitmap c = null;
            WeakReference<Bitmap> wrC = null;
            Log.d(TAG, "doInBackground()");
            try {
                width = mWebWidth;
                height = mWebHeight;
                Log.d(TAG, "doInBackground(), after computer width=" + width);
                Log.d(TAG, "doInBackground(), after computer height=" + height);
                c = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);
                wrC = new WeakReference<Bitmap>(c);
                c = wrC.get();
                Canvas canvas = new Canvas(c);
                mWebview.draw(canvas);

                int dstHeight = 0;
                //按目标宽度等比缩放
                dstHeight = dstWidth * height / width;
                Bitmap btp = Bitmap.createScaledBitmap(c, dstWidth,dstHeight, true);
                WeakReference<Bitmap> wrBtp = new WeakReference<Bitmap>(btp);
                btp = wrBtp.get();
                recycle(c);
                c = null;
                if (btp != null) {
                    Log.d(TAG, "doInBackground(), convertBitmap() begin.");
                    // The conversion writes the shared buffers and mResult while holding syncObj,
                    // so it cannot overlap release(). mResult is taken and cleared inside the
                    // lock, so release() leaves the returned bitmap alone.
                    synchronized (syncObj) {
                        Log.d(TAG, "get syncObj 2");
                        convertBitmap(btp);
                        recycle(btp);
                        btp = mResult;
                        mResult = null;
                    }
                    Log.d(TAG, "doInBackground(), convertBitmap() end.");
                    return btp;
                }
            } catch (Exception e) {
                e.printStackTrace();
                recycle(c);
                c = null;
            } catch (OutOfMemoryError e) {
                recycle(c);
                c = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap btp) {
            if (btp != null) {
                // The bitmap is recycled right after the callback, so the listener must finish
                // using it inside onGetBitmap.
                mListener.onGetBitmap(btp);
                recycle(btp);
            } else {
                // A failed capture is passed on as null, so the caller still hears back.
                mListener.onGetBitmap(null);
            }
            // The view is detached from its parent before it is destroyed. A failed cast or
            // removal is only printed, and destruction still runs.
            if (mWebview != null) {
                ViewParent parent = mWebview.getParent();
                if (parent != null) {
                    try {
                        Log.d(TAG, "remove webview");
                        ViewGroup parentView = (ViewGroup) parent;
                        parentView.removeView(mWebview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mWebview.removeAllViews();
                mWebview.destroy();
            }
            synchronized (syncObj) {
                Log.d(TAG, "get syncObj 3");
                release();
            }
            Log.d(TAG, "onPostExecute() end.");
        }
    }
}
