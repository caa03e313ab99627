/*
 * Sets up the Universal Image Loader singleton with a disk cache on external storage. It also
 * builds display options, and the two option getters differ only in their placeholder image.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import com.example.lxy.yiyuangou.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 图片加载的简单封装
 *
 */
public class ImageLoaderutils {
    private static ImageLoaderConfiguration conf;
    //imageloder的初始化
    private static ImageLoaderConfiguration.Builder confbuilder;
    private static DisplayImageOptions.Builder optbuilder;
    private static ImageLoader loader;
    private static DisplayImageOptions opt;
    /**
     * Each call builds a new configuration and passes it to init on the shared singleton before
     * returning it. The cache folder is imageloader under the external storage root.
     */
    public static ImageLoader getInstance(Context context) {

        loader = ImageLoader.getInstance();
        confbuilder = new ImageLoaderConfiguration.Builder(context);
        File file=new File(Environment.getExternalStorageDirectory()+"/imageloader");
        confbuilder.discCache(new UnlimitedDiscCache(file));
        // The disk cache is bounded to 100 files and to 100*1024*1024 = 104857600 bytes.
        confbuilder.discCacheFileCount(100);
        confbuilder.discCacheSize(100*1024*1024);//100M

        conf = confbuilder.build();

        loader.init(conf);


        return loader;
    }
    /**
     * Each call overwrites the static builder and options and returns a new options object.
     */
    public static DisplayImageOptions getOpt(){
        optbuilder=new DisplayImageOptions.Builder();
        optbuilder.showImageForEmptyUri(R.drawable.noimage);//默认图片
        optbuilder.showImageOnFail(R.drawable.noimage);//加载到不到图片的时候显示
        optbuilder.cacheInMemory(true);//设置内存缓存
        optbuilder.cacheOnDisc(true);//设置磁盘缓存
        opt=optbuilder.build();
        return opt;
    }

    /**
     * Same as getOpt, except that R.drawable.head is shown for an empty URI or a failed load.
     */
    public static DisplayImageOptions getOpt2(){
        optbuilder=new DisplayImageOptions.Builder();
        optbuilder.showImageForEmptyUri(R.drawable.head);//默认图片
        optbuilder.showImageOnFail(R.drawable.head);//加载到不到图片的时候显示
        optbuilder.cacheInMemory(true);//设置内存缓存
        optbuilder.cacheOnDisc(true);//设置磁盘缓存
        opt=optbuilder.build();
        return opt;
    }

}
