/*
 * Fetches one image from an OSS bucket and shows it in an ImageView. OssHttp records the requested
 * path in key and downloads that object asynchronously. The callback decodes it into the shared
 * bitmap field and posts message 1 to the handler. The handler shows the bitmap only if the view's
 * tag still equals key, so a later request for the same view makes earlier results be dropped. A
 * null path decodes a bundled mipmap into bitmap instead of downloading.
 */
package com.talrinor.launch.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.talrinor.launch.R;
import com.talrinor.launch.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 获取图片
 */
public class Osshttp {

    private ImageView imageView;
    /**
     * Written by the download callback, then read and cleared by the handler; it holds at most one
     * pending image.
     */
    private Bitmap bitmap=null;
    /**
     * Path of the most recent request; the handler compares it with the ImageView's tag before
     * showing anything.
     */
    private String key;
    private Context context;
    private final String TAG="Osshttp";

    /**
     * 压缩图片
     */
    private BitmapFactory.Options options=new BitmapFactory.Options();

    /**
     * The handler field is built during construction with the no-argument Handler, which binds to
     * the constructing thread's Looper, so construct this on the thread that owns the view.
     */
    public Osshttp(ImageView headImg, Context context) {
        this.imageView=headImg;
        this.context=context;
    }

    public void OssHttp(String path){
        key=path;
        if (path==null){
            bitmap= BitmapFactory.decodeResource(context.getResources(), R.mipmap.img4);
        }else {
            options.inJustDecodeBounds=false;
            // The decoder rounds this down to a power of two, so it acts as 8: a 4000 by 3000
            // image decodes to 500 by 375, at two bytes per pixel in RGB_565.
            options.inSampleSize=10;
            options.inPreferredConfig=Bitmap.Config.RGB_565;
            options.inInputShareable=true;
            String endpoint=UrlUtils.OSS_ENDPOINT;
            OSSCredentialProvider credentialProvider =
                    new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            OSS oss=new OSSClient(context,endpoint,credentialProvider);
            GetObjectRequest get=new GetObjectRequest("launchactivity",path);
            oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult getObjectResult) {
                    InputStream cacheIn = getObjectResult.getObjectContent();
                    // decodeStream returns null for data it cannot decode, and the handler then
                    // leaves the view unchanged.
                    bitmap = BitmapFactory.decodeStream(cacheIn, null, options);
                    if (bitmap != null) {
                        Log.i("MemoryCache", String.valueOf(bitmap.getWidth()));
                    }
                    try {
                        cacheIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The view is not touched here; the handler applies the bitmap on its own
                    // thread.
                    Message message=new Message();
                    message.what=1;
                    handler.sendMessage(message);
                }

                // Failures post no message, so the view keeps what it showed; only the client-side
                // exception is printed.
                @Override
                public void onFailure(GetObjectRequest getObjectRequest, ClientException e, ServiceException e1) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Only show a decoded bitmap, and only if the view still expects this object
                    if (bitmap!=null && imageView.getTag()!=null && imageView.getTag().equals(key)){
                        imageView.setImageBitmap(bitmap);
                        // Cleared so that a repeated message 1 does not apply the same image
                        // again.
                        bitmap=null;
                    }
                    break;
            }
        }
    };
}
