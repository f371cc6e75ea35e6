/*
 * An image view that, on screens with a diagonal of at least 7 inches, enlarges its measured size
 * by 1.7 before normal measurement. The tablet check runs once when the view is constructed.
 * onMeasure then reads that flag and rewrites both measure specs before handing them to the
 * superclass.
 */
package com.minovex.vitastudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends androidx.appcompat.widget.AppCompatImageView {
    private static final float TABLET_SCALE_FACTOR = 1.7f;
    private static final double TABLET_MIN_SCREEN_SIZE_INCH = 7.0;
    
    private boolean isTablet;
    
    public ScaleImageView(Context context) {
        this(context, null);
    }
    
    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The other constructors chain here, so init runs exactly once per instance.
     */
    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        // 判断是否为平板设备
        isTablet = isTabletDevice(context);
    }
    
    private boolean isTabletDevice(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches per axis; for example, 1200 px at 240 dpi
        // is 5 inches, and a 5 by 5 inch screen yields a diagonal of about 7.07, which counts as a
        // tablet.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return diagonalInches >= TABLET_MIN_SCREEN_SIZE_INCH;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isTablet) {
            // 获取原始测量尺寸
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            
            // 计算放大后的尺寸
            int scaledWidth = (int) (width * TABLET_SCALE_FACTOR);
            int scaledHeight = (int) (height * TABLET_SCALE_FACTOR);
            
            // 确保放大后不会达到屏幕短边的80%
            android.content.Context context = getContext();
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int minScreenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
                float maxAllowedSize = minScreenSize * 0.8f;
                
                // 如果放大后的尺寸达到最大允许值，则使用原始尺寸
                if (Math.min(scaledWidth, scaledHeight) >= maxAllowedSize) {
                    scaledWidth = width;
                    scaledHeight = height;
                }
            }
            
            // 创建新的测量规范
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
