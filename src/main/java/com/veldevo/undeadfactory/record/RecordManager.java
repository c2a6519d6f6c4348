/*
 * Records the device screen into an H.264 MP4 file through MediaProjection. `initialize` runs once
 * and stores the activity and capture size. `start` then asks the user for capture consent, and
 * the host activity must pass its result on to `onActivityResult`. That method builds an encoder
 * whose input surface backs a virtual display, opens the muxer and starts a thread that drains
 * encoded buffers into the file. `stop` only raises an atomic flag; the recording thread sees it,
 * leaves its loop, releases everything and then clears `mIsRecording`.
 */
package com.veldevo.undeadfactory.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.view.Surface;

import com.veldevo.undeadfactory.BsLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordManager
{
    /**
     * Created when the class loads, so every caller of `get()` shares one recorder and its state.
     */
    private static RecordManager self = new RecordManager();
    public static RecordManager get(){ return self; }

    private static String TAG = "RecordManager";

    private static final String MIME_TYPE = "video/avc";
    private static final int REQUIRE_VERSION_CODE = Build.VERSION_CODES.LOLLIPOP;
    private static final int REQUEST_MEDIA_PROJECTION = 1000;
    /**
     * Timeout for each `dequeueOutputBuffer` call, in microseconds, so 10,000 means 10 ms.
     */
    private static final int TIMEOUT_US = 10000;

    private Activity mActivity;
    private File mOutputFile;
    private Surface mSurface;
    private int mWidth, mHeight, mDensity;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Stays -1 until the first output format change adds the video track to the muxer.
     */
    private int mTrackIndex;

    private boolean mInitialized;
    private boolean mIsRecording;
    private boolean mMuxerStarted;
    /**
     * Atomic because `stop()` writes it on the caller's thread while the recording thread polls
     * it.
     */
    private AtomicBoolean mRequestEndFlag;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    private RecordManager()
    {
        reset();
    }

    private void reset()
    {
        mActivity = null;
        mOutputFile = null;
        mSurface = null;
        mWidth = mHeight = mDensity = 0;
        mEncoder = null;
        mMuxer = null;
        mBufferInfo = null;
        mTrackIndex = -1;

        mInitialized = false;
        mIsRecording = false;
        mMuxerStarted = false;
        mRequestEndFlag = new AtomicBoolean(false);

        mMediaProjectionManager = null;
        mMediaProjection = null;
        mVirtualDisplay = null;
    }

    public boolean initialize(Activity activity, int width, int height, int density)
    {
        // A repeat call keeps the first activity and size and returns true without changing
        // anything.
        if(mInitialized) return true;
        mActivity = activity;
        mMediaProjectionManager =
                (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mWidth  = width;
        mHeight = height;
        mDensity = density;

        mInitialized = true;
        if(BsLog.isEnable()) BsLog.logi(TAG, "Initialize Finished. mInitialized = " + mInitialized);
        return mInitialized;
    }

    private void release()
    {
        // The encoder is stopped first so it produces no more output. The muxer is stopped last to
        // finish the file, and only if it was started.
        if(mEncoder != null)
        {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if(mSurface != null)
        {
            mSurface.release();
            mSurface = null;
        }
        if(mVirtualDisplay != null)
        {
            mVirtualDisplay.release();
        }
        if(mMediaProjection != null)
        {
            mMediaProjection.stop();
        }
        if(mMuxer != null)
        {
            if(mMuxerStarted) mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }

    public boolean isRecording() { return mIsRecording; }

    public void start(File outputFile)
    {
        if(!mInitialized) return;
        // Clears the previous session's state before consent is asked, because the encoder and
        // muxer are only built once the result arrives.
        mIsRecording = false;
        mMuxerStarted = false;
        mTrackIndex = -1;
        mBufferInfo = new MediaCodec.BufferInfo();
        mOutputFile = outputFile;
        mRequestEndFlag.set(false);

        // Shows the system capture consent screen; the answer reaches the activity's
        // `onActivityResult` under `REQUEST_MEDIA_PROJECTION`.
        mActivity.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),
                REQUEST_MEDIA_PROJECTION);
    }

    public void stop()
    {
        if(!mInitialized) return;
        mRequestEndFlag.set(true);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(!mInitialized) return false;
        // A second result that arrives while a session is running is rejected.
        if (mIsRecording) return false;

        mMediaProjection =
                mMediaProjectionManager.getMediaProjection(resultCode, data);

        // `getMediaProjection` gives null when the user did not grant capture.
        if(mMediaProjection == null) return false;

        try
        {
            // Must run before `createVirtualDisplay`, because it creates `mSurface`, the display's
            // render target.
            prepareEncoder();
            mMuxer = new MediaMuxer(mOutputFile.getAbsolutePath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        catch (IOException e)
        {
            if(BsLog.isEnable()) BsLog.loge(TAG, "Initialize() create Encoder, MediaMuxer Error. e = " + e);
            release();
            return false;
        }

        // The screen is drawn straight into the encoder's input surface at the stored size and
        // density, so frames reach the encoder without copying.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Capture Display",
                mWidth, mHeight, mDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mSurface, null, null);

        mEncoder.start();
        // Set before the thread starts, so `isRecording()` is already true when this method
        // returns.
        mIsRecording = true;
        new Thread(mRecordTask).start();
        return true;
    }

    private final Runnable mRecordTask = new Runnable()
    {
        @Override
        public void run()
        {
            while (!mRequestEndFlag.get())
            {
                // A negative result is a status code and a non-negative result is the index of a
                // filled output buffer.
                int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                switch (index)
                {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // The muxer can take samples only after its track is added, and this
                        // happens at the first format change.
                        resetOutputFormat();
                        break;

                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        try
                        {
                            // Adds 10 ms on top of the dequeue timeout when no output is ready.
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) { ; }
                        break;

                    default:
                        // Other negative status codes are ignored.
                        if(index < 0) break;

                        if (mMuxerStarted)
                        {
                            encodeToVideoTrack(index);
                            mEncoder.releaseOutputBuffer(index, false);
                        }
                }
            }
            // Runs on the recording thread after the loop. `mIsRecording` turns false only
            // afterwards, so a false value means the MP4 has been finalized.
            release();
            mIsRecording = false;
        }
    };

    private void prepareEncoder() throws IOException
    {
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        // Encodes at 15 frames per second.
        final MediaFormat format = createMediaFormat(MIME_TYPE, mWidth, mHeight, 15);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        if(BsLog.isEnable()) BsLog.logi(TAG, "createEncoder Success.");
    }

    private MediaFormat createMediaFormat(String mimeType, int width, int height, int fps)
    {
        final MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate is fps × 0.25 × pixels; for example, 1280×720 at 15 fps gives 15 × 0.25 ×
        // 921,600 = 3,456,000 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int)(fps * 0.25f * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // Requests a key frame every 10 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        return format;
    }

    private void resetOutputFormat()
    {
        // `MediaMuxer` accepts `addTrack` only before `start`, so later format changes are
        // skipped.
        if (mMuxerStarted)
        {
            return;
        }
        MediaFormat newFormat = mEncoder.getOutputFormat();

        mTrackIndex = mMuxer.addTrack(newFormat);
        mMuxer.start();
        mMuxerStarted = true;
    }

    private void encodeToVideoTrack(int index)
    {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        // The codec config data is already carried in the track format from `getOutputFormat`, so
        // its size is set to zero and the buffer is not written.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
        {
            mBufferInfo.size =0;
        }
        if(mBufferInfo.size ==0) encodedData=null;

        if(encodedData != null)
        {
            // Narrows the buffer to the valid bytes described by `mBufferInfo` before they are
            // handed to the muxer.
            encodedData.position(mBufferInfo.offset);
            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
            mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
        }
    }
}
