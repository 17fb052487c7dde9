/*
 * Chooses and draws home-screen icons for quick-link urls. A host with a bundled asset named
 * icon_<host>.png uses that image; otherwise a colored tile c<n>.png is chosen, and buildIcon
 * draws a letter image for the host's first letter onto a mutable copy of that tile. getIconName
 * picks the name that is stored with a link, and getIcon rebuilds the bitmap later, falling back
 * to the stored pic_name through FastLinkManager. The asset listing and the palette are read once,
 * when the lazily created singleton is built.
 */
package com.tencent.mtt.browser.fastlink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.UrlUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FastLinkIconProvider {
    
    private static FastLinkIconProvider instance = null;
    
    final String domainSuffixes = ".com|.cn|.net|.gov|.org|.edu|.int|.mil";
    
    /**
     * Keyed by UrlUtils2.fixUrl(url); a hit lets getIconName match a tile color to that bitmap.
     */
    HashMap<String, Bitmap> iconCache = new HashMap<String, Bitmap>(10);
    
    /**
     * Names of the files in the fast-link asset directory; stays null if listing the directory
     * throws IOException.
     */
    List<String> assetNames;
    
    /**
     * getIconName maps entry i to the asset name c(i+1).png.
     */
    List<Integer> colors = new ArrayList<Integer>();

    private FastLinkIconProvider() {
        try {  
            assetNames = Arrays.asList(SkinUtils.getResources().getAssets()
                    .list(AppFileHelper.getFastLinkAssetDir()));
           
            initColors();
        } catch (IOException e) {

        }
    }
    
    public static FastLinkIconProvider getInstance() {
        if(instance == null) {
            instance = new FastLinkIconProvider();
        }
        
        return instance;
    }
    
    void initColors(){
        colors.add(Color.parseColor("#F5405A"));
        colors.add(Color.parseColor("#E83E2D"));
        colors.add(Color.parseColor("#FF7430"));
        colors.add(Color.parseColor("#FD8D15"));
        colors.add(Color.parseColor("#FFC81D"));
        colors.add(Color.parseColor("#79D616"));
        colors.add(Color.parseColor("#14C16A"));
        colors.add(Color.parseColor("#03BCC3"));
        colors.add(Color.parseColor("#3FB4FD"));
        colors.add(Color.parseColor("#3891FF"));
        colors.add(Color.parseColor("#8763FD"));
        colors.add(Color.parseColor("#A1ACBB"));
        colors.add(Color.parseColor("#434343"));
    }
    
    /**
     * Returns icon_<host>.png when that asset exists, otherwise one of c1.png to c13.png. The
     * result is c1.png when there is no host or no cached bitmap for the url.
     */
    public String getIconName(String url){
        String domain = UrlUtils2.getHost(url);
        String iconName = null;
        if(!TextUtils.isEmpty(domain)){
            iconName = "icon_"+domain.toLowerCase().replaceAll(domainSuffixes, "")+".png";
            if(!assetNames.contains(iconName)){
                Bitmap bmp = iconCache.get(UrlUtils2.fixUrl(url));
                if(url==null||bmp==null){
                    iconName = "c1.png";
                }else{
                    int dColor = -1;
                    if(bmp!=null){
                        dColor = com.tencent.mtt.base.image.palette.ColorExtractor.from(bmp).getDominantColor(colors.get(0));
                    }
                    
                    // 选取与图标主色最接近的背景色
                    int mDis = colors.get(0)- dColor;
                    int index = -1;
                    for(int i =0; i< colors.size();i++){
                        if(Math.abs(mDis)>Math.abs(colors.get(i)-dColor)){
                            mDis = colors.get(i)-dColor;
                            index = i;
                        }
                    }
                    if(index!=-1){
                        iconName = "c"+(index+1)+".png";
                    }else{
                        iconName = "c1.png";
                    }
                }
                   
                   
               }
        }else{
            iconName = "c1.png";
        }  
        return iconName;
    }
    
    private Bitmap loadBitmap(String name){
        Bitmap bmp = null;
        // Only names ending in png are decoded; any other name, or an IOException, gives null.
        if (name.endsWith("png")) {
            try {
               bmp = BitmapDecoder.decode(
                       AppFileHelper.openAsset(AppFileHelper.getFastLinkAssetDir()
                               + File.separator + name), Bitmap.Config.ARGB_8888, false);
                
            } catch (IOException e) {
            }

        }
        return bmp;
    }
    
    /**
     * Names starting with c are treated as tiles. The decoded asset is copied into a mutable
     * ARGB_8888 bitmap so that a Canvas can draw the letter image over it at the top-left with an
     * identity matrix. Other names are returned as decoded, and the result is null if the asset
     * cannot be loaded.
     */
    public Bitmap buildIcon(String iconName, String url){
        
        Bitmap bmp = loadBitmap(iconName);
        if(bmp==null){
            return null;
        }
        if (iconName.startsWith("c")) {
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            String letter = getLetterIconName(url);
            Canvas cavans = new Canvas(bmp);
            Bitmap letterBmp = loadBitmap(letter);
            if(letterBmp!=null){
                cavans.drawBitmap(letterBmp, new Matrix(), null);
            }
            
            
        }
        return bmp;
    }
    
    private String getLetterIconName(String url){
        String domain = UrlUtils2.getHost(url);
        String iconName = null;
        if(!TextUtils.isEmpty(domain)){
            domain = domain.replaceAll("\\d|\\.", "");
            if(domain.length()>=1){
                domain = domain.substring(0, 1);
            }else{
                domain = "m";
            }
            iconName = domain.toUpperCase()+".png";
        }else{
            iconName = "M.png";
        }

        
        return iconName;
    }
    
    /**
     * An empty url gets c1.png with a letter taken from the placeholder string mmmmm. With a host,
     * the bundled icon_<host>.png is used first; otherwise the pic_name stored for this exact url
     * is built, or c1.png when none is stored.
     */
    public Bitmap getIcon(String url){
        Bitmap icon = null;
        String iconName = "c1.png";
        if (TextUtils.isEmpty(url)) {
            icon = buildIcon(iconName, "mmmmm");
        } else {
            String domain = UrlUtils2.getHost(url);
            if (!TextUtils.isEmpty(domain)) {
                iconName = "icon_" + domain.toLowerCase().replaceAll(domainSuffixes, "") + ".png";
                icon = loadBitmap(iconName);
                if (icon == null) {
                    String letterAlpha = FastLinkManager.getInstance().getPicName(url);
                    if (letterAlpha != null) {
                        icon = buildIcon(letterAlpha, url);

                    } else {
                        icon = buildIcon("c1.png", url);
                    }
                }

            } else {
                icon = buildIcon(iconName, url);
            }
        }
        return icon;
    }
}
